/*
 * Runs shared-lesson searches through KnowLedgeApi.searchSharedLesson and passes each result or
 * error to the one SearchListener given at construction. searchByTeacher builds a teacher_uid
 * search, starts it and returns the input, so a caller can change it and run it again with search.
 */
package edu.evbetra.student.module.knowledge.api;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;

public class SharedLessonSearcher {

    private SearchListener listener;

    public SharedLessonSearcher(SearchListener listener) {
        this.listener = listener;
    }

    private void executeSearch(SearchSharedLessonInput input) {
        // The listener is checked in each callback, so with a null listener results are silently
        // dropped.
        ResponseObserver<SearchSharedLessonOutput> observer = new ResponseObserver.Builder<SearchSharedLessonOutput>()
                .setSuccessCallback(new ResponseObserver.SuccessCallback<SearchSharedLessonOutput>() {
                    @Override
                    public void accept(SearchSharedLessonOutput result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                })
                .setErrorCallback(new ResponseObserver.ErrorCallback() {
                    @Override
                    public void accept(Throwable error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                })
                .build();
        // Results arrive on the main thread, because searchSharedLesson returns a
        // SchedulerObservable.
        ApiProvider.getKnowLedgeApi().searchSharedLesson(input.toMap()).subscribe(observer);
    }

    public SearchSharedLessonInput searchByTeacher(Integer teacher_uid, String order_type) {
        // Runs the same search with subjectid left null.
        return searchByTeacher(teacher_uid, order_type, null);
    }

    public SearchSharedLessonInput searchByTeacher(Integer teacher_uid, String order_type, Integer subjectid) {
        // A null or negative teacher_uid is passed to AppUtils.reportError; 0 is accepted.
        if (teacher_uid == null || teacher_uid < 0) {
            AppUtils.reportError("teacher uid must be provided!");
        }

        SearchSharedLessonInput input = new SearchSharedLessonInput();
        input.order_type = order_type;
        input.subjectid = subjectid;
        input.teacher_uid = teacher_uid;
        input.search_type = "teacher_uid";

        executeSearch(input);

        // The same input object that was sent is returned, so a caller can change fields such as
        // order_type and pass it to search.
        return input;
    }

    public void search(SearchSharedLessonInput input) {
        // Runs the given input exactly as it is, with no checks.
        executeSearch(input);
    }

    /**
     * Receives each search's outcome on the main thread.
     */
    public interface SearchListener {
        public void onSuccess(SearchSharedLessonOutput response);

        public void onError(Throwable error);
    }
}
