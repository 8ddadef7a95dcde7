/*
 * Pages through the wrong answers for the current subject, one fragment per question. The page
 * count comes from the view model, but questions are fetched lazily. getItem blocks on the task
 * API, asks for successive result pages through pageIndex, and appends each page to the view
 * model's answered list until the requested position exists. Choice questions get a
 * TaskListFragment and all others a TaskDetailFragment. Each fragment receives the question, its
 * position and whether it is the last one.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.task.api.input.ErrorQuestionInput;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo;
import edu.evbetra.student.module.task.ui.TaskDetailFragment;
import edu.evbetra.student.module.task.ui.TaskListFragment;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.utils.HomeworkUtils;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ErrorQuestionPagerAdapter extends FragmentStatePagerAdapter {

    private final DoingHomeworkViewModel viewModel;

    /**
     * Next result page to request. It starts at 0, and buildErrorQuestionInput reads it and then
     * increments it, so each fetch asks for the page after the previous one.
     */
    int pageIndex;

    public ErrorQuestionPagerAdapter(FragmentManager manager, DoingHomeworkViewModel viewModel) {
        super(manager);
        this.viewModel = viewModel;
    }

    @Override
    public int getCount() {
        return viewModel.getQuestionCount();
    }

    @Override
    public Fragment getItem(int position) {
        // load further pages until the requested position is available
        while (position >= viewModel.getAnsweredQuestions().size()) {
            // Blocks the calling thread until the page's questions have all arrived; the request
            // itself runs on the io scheduler set in fetchQuestionObservable.
            Iterable<Question> it = fetchQuestionObservable().blockingIterable();
            // Each pass adds one page. If pages hold 10 questions and 10 are already loaded,
            // position 12 takes one more pass, the list grows to 20 and the loop ends.
            viewModel.appendQuestions(it);
        }

        return createFragment(position, viewModel.getAnsweredQuestions().get(position));
    }

    @NonNull
    private Fragment createFragment(int position, Question question) {
        Fragment fragment;
        // TextUtils.equals accepts a null type, which falls through to the detail fragment.
        if (TextUtils.equals("choice", question.type)) {
            fragment = new TaskListFragment();
        } else {
            fragment = new TaskDetailFragment();
        }

        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("position", position);
        // With 8 questions in total, only position 7 gets last set to true.
        args.putBoolean("last", position + 1 == viewModel.getQuestionCount());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    private ErrorQuestionInput buildErrorQuestionInput() {
        ErrorQuestionInput input = new ErrorQuestionInput(SubjectManager.getInstance().getCurrentSubjectId(), 0);
        input.all_correct = 1;
        // Post-increment: the first call sends page 0, the next sends page 1, and so on.
        input.page = pageIndex++;
        return input;
    }

    private io.reactivex.Observable<Question> fetchQuestionObservable() {
        // Turns one response into a stream of Question objects. It takes the response's detail
        // list, emits each detail, and converts it with the current subject id, all subscribed on
        // the io scheduler.
        return ApiProvider.getTaskApi().fetchOneSubErrorQuestionListForBlock(buildErrorQuestionInput().toMap())
                .map(new Function<StuOneSubErrorQuestionInfo, List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail>>() {
                    @Override
                    public List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> apply(StuOneSubErrorQuestionInfo info) throws Exception {
                        return info.data;
                    }
                })
                .flatMap(new Function<List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail>, io.reactivex.Observable<StuOneSubErrorQuestionInfo.ErrorQuestionDetail>>() {
                    @Override
                    public io.reactivex.Observable<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> apply(List<StuOneSubErrorQuestionInfo.ErrorQuestionDetail> details) throws Exception {
                        return io.reactivex.Observable.fromIterable(details);
                    }
                })
                .map(new Function<StuOneSubErrorQuestionInfo.ErrorQuestionDetail, Question>() {
                    @Override
                    public Question apply(StuOneSubErrorQuestionInfo.ErrorQuestionDetail detail) throws Exception {
                        return HomeworkUtils.toQuestion(detail, SubjectManager.getInstance().getCurrentSubjectId());
                    }
                }).subscribeOn(Schedulers.io());
    }
}
