/*
 * Holds the state of one homework session: a LiveData slot per question, a shared mutable
 * QuestionPosition, and flags that tell the screen when the last sub-question is reached, when the
 * user has stepped past the end, when to submit and what message to show. Navigation methods edit
 * the position in place and then re-emit it through refreshCurrent so that observers redraw.
 * Questions can arrive in batches through appendQuestions, which fills empty slots in order.
 * Process images added to a sub-question are compressed and uploaded in the background with a
 * Qiniu token, and each finished upload triggers another refresh.
 */
package edu.evbetra.student.module.task.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.module.main.QiniuTokenCache;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseViewModel;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.SubQuestionViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DoingHomeworkViewModel extends BaseViewModel{

    // current position
    private final MutableLiveData<QuestionPosition> positionLive = new MutableLiveData<>();
    // live list of each question
    private final List<MutableLiveData<Question>> questionLives = new ArrayList<>();
    // set once the user moves past the last question
    private final MutableLiveData<Boolean> atEndLive = new MutableLiveData<>();

    /**
     * True when the position is on the last sub-question of the last question; updateLastSubFlag
     * recomputes it after each position change.
     */
    private final MutableLiveData<Boolean> lastSubLive = new MutableLiveData<>();
    // submit data
    private final MutableLiveData<Boolean> submitLive = new MutableLiveData<>();
    // messages to show to the user
    private final MutableLiveData<String> toastLive = new MutableLiveData<>();

    /**
     * Emits the shared PendingSubQuestion each time openSubQuestion is called.
     */
    private final MutableLiveData<PendingSubQuestion> subQuestionLive = new MutableLiveData<>();

    private final MutableLiveData<Boolean> flagLive = new MutableLiveData<>();

    private final int questionCount;
    /**
     * Number of filled question slots, counted from slot 0; slots at or beyond this index hold no
     * value yet.
     */
    private int answeredCount;
    private final TaskInfo taskInfo;
    private final SubQuestionViewFactory helper;

    private final UploadManager uploadManager = new UploadManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always a NoOpLogger, so the logStart and logEnd calls have no effect.
     */
    private final ProgressLogger logger;

    /**
     * Slots beyond loadedQuestions.size() start empty until appendQuestions fills them. The
     * position starts at question 0, sub-question 0.
     */
    public DoingHomeworkViewModel(int questionCount, TaskInfo taskInfo, List<Question> loadedQuestions, SubQuestionViewFactory helper){
        this.questionCount = questionCount;
        this.taskInfo = taskInfo;
        this.helper = helper;
        for (int i = 0; i < questionCount; i++){
            MutableLiveData<Question> questionLive = new MutableLiveData<>();
            if (i < loadedQuestions.size()) {
                questionLive.setValue(loadedQuestions.get(i));
            }
            questionLives.add(questionLive);
        }
        positionLive.setValue(new QuestionPosition());
        answeredCount = loadedQuestions.size();
        logger = createLogger();
        atEndLive.setValue(false);
    }

    /**
     * Example: with questionCount 5 and a current question holding 3 sub-questions, position (4,
     * 2) gives true, while (4, 1) or (3, 2) gives false. It reads the current question, so that
     * slot must already be filled.
     */
    private void updateLastSubFlag(QuestionPosition position) {
        // check if is the last subQuestion
        lastSubLive.setValue(position.getMainIndex() + 1 == questionCount && getCurrentQuestion().mSubQuestions.size() == position.getSubIndex() + 1);
    }

    /**
     * Only items whose img is still empty are uploaded, so items that already have a URL are
     * skipped. The token is fetched first, and then each pending item becomes its own UploadTask
     * on executor, so the uploads can finish in any order.
     */
    private void uploadPendingImages(List<PicAndVoiceItem> process) {
        if (process == null || process.size() == 0) {
            return;
        }

        List<PicAndVoiceItem> toUpload = new ArrayList<>();
        for (int i = 0; i < process.size(); i++) {
            if (TextUtils.isEmpty(process.get(i).img)) {
                toUpload.add(process.get(i));
            }
        }
        if (toUpload.size() == 0) {
            return;
        }

        QiniuTokenCache.getInstance().getToken()
                .subscribe(ResponseObserver.subscribe((QiNiuToken token) -> {
                    for(PicAndVoiceItem pendingImage : toUpload){
                        executor.submit(new UploadTask(pendingImage, token.uptoken, this));
                    }
                }));
    }

    private ProgressLogger createLogger() {
        return new NoOpLogger();
    }

    /**
     * Positions are changed in place, so setting the same object again is what makes observers of
     * positionLive run. The last-sub flag is then recomputed for the new position.
     */
    private void refreshCurrent(){
        QuestionPosition pos = positionLive.getValue();
        positionLive.setValue(pos);
        logger.logEnd("refreshCurrent:");
        updateLastSubFlag(pos);
        logger.logEnd("current position: ");
    }

    public Question getQuestion(int mainIndex) {
        return questionLives.get(mainIndex).getValue();
    }

    /**
     * If the position already matches, only the last-sub flag is recomputed and positionLive does
     * not emit.
     */
    public void setPosition(int mainIndex, int subIndex) {
        QuestionPosition position = positionLive.getValue();
        if (position.getMainIndex() == mainIndex && position.getSubIndex() == subIndex) {
            updateLastSubFlag(position);

        } else {
            position.setMainIndex(mainIndex);
            position.setSubIndex(subIndex);
            refreshCurrent();

        }
    }

    /**
     * Writes into the current sub-question's answer list at index, which must already exist, then
     * refreshes so that the view shows the choice.
     */
    public void setSubAnswer(int index,String choice) {
        this.getCurrentSubQuestion().getStudentAnswer().set(index, choice);
        refresh();
        logger.logStart("after setSubAnswer at" + index + "answer= " + choice);
    }

    /**
     * The same static PendingSubQuestion object is reused on every call, so its index and
     * sub-question are overwritten each time before it is emitted.
     */
    public void openSubQuestion(SubQuestion pendingSubQuestion, int index) {
        PendingSubQuestion pending = PendingSubQuestion.getInstance();
        pending.setIndex(index);
        pending.setSubQuestion(pendingSubQuestion);
        this.subQuestionLive.setValue(pending);
    }

    /**
     * Questions go into slots from answeredCount upward, and once all questionCount slots are
     * filled any further questions are dropped. The position is re-emitted only if at least one
     * slot was filled. Example: with questionCount 10 and answeredCount 6, five questions fill
     * slots 6 to 9 and the fifth is dropped.
     */
    public void appendQuestions(Iterable<Question> questions) {
        // only add to empty place
        int lastCount = this.answeredCount;
        for (Question question : questions) {
            if (answeredCount < questionCount) {
                questionLives.get(answeredCount++).setValue(question);
            }
        }
        if (answeredCount != lastCount) {
            refreshCurrent();
        }
    }

    /**
     * Takes the full list of local image paths wanted for the current sub-question. Existing items
     * whose local path is in the list are kept with their upload state, other existing items are
     * dropped, and the paths left over become new items. Matched paths are removed from the
     * strings argument, so the caller's list is changed. Example: items a (uploaded) and b with
     * paths [a, c] give items a and c, and only c is uploaded.
     */
    public void addProcessImages(List<String> strings) {
        SubQuestion subQuestion = getCurrentSubQuestion();
        List<PicAndVoiceItem> process = subQuestion.getProcess();
        if (process == null) {
            process = new ArrayList<>();
        }
        ArrayList<PicAndVoiceItem> existProcessItems = new ArrayList<>();
        for (PicAndVoiceItem item : process) {
            if (strings.contains(item.local)) {
                existProcessItems.add(item);
                strings.remove(item.local);
            }
        }

        for (String s : strings) {
            existProcessItems.add(new PicAndVoiceItem(s));
        }
        subQuestion.setProcess(existProcessItems);
        refresh();
        uploadPendingImages(existProcessItems);
    }

    public int getQuestionCount() {
        return this.questionCount;
    }

    public List<MutableLiveData<Question>> getQuestionLives() {
        return questionLives;
    }

    public MutableLiveData<QuestionPosition> getPositionLive() {
        return positionLive;
    }

    public SubQuestionViewFactory getHelper() {
        return helper;
    }

    /**
     * Steps to the next sub-question, or to sub-question 0 of the next question. Stepping past the
     * last question sets the main index back to the last question, leaves the sub index at 0, and
     * sets atEndLive instead of emitting the position. Example: with questionCount 3, the last
     * sub-question of question 2 becomes (3, 0), then (2, 0) with atEndLive true. The current slot
     * must be filled.
     */
    public void next() {
        QuestionPosition pos = positionLive.getValue();
        Question question = getCurrentQuestion();
        if (pos.getSubIndex() + 1 < question.mSubQuestions.size()) {
            pos.setSubIndex(pos.getSubIndex() + 1);
        } else {
            pos.setMainIndex(pos.getMainIndex() + 1);
            pos.setSubIndex(0);
        }
        if (pos.getMainIndex() + 1 <= questionCount) {
            refreshCurrent();
        }else {
            pos.setMainIndex(questionCount - 1);
            atEndLive.setValue(true);
        }
    }

    /**
     * Steps back one sub-question. At sub-question 0 it moves to the previous question and keeps
     * sub index 0, so it lands on that question's first sub-question. At (0, 0) nothing changes
     * and nothing is emitted.
     */
    public void previous(){
        logger.logEnd("before previous : ");
        QuestionPosition pos = positionLive.getValue();
        if (pos.getSubIndex() - 1 >= 0) {
            pos.setSubIndex(pos.getSubIndex() - 1);
            refreshCurrent();
        } else if (pos.getMainIndex() - 1 >= 0) {
            pos.setMainIndex(pos.getMainIndex() - 1);
            refreshCurrent();
        }
        logger.logEnd("after previous : ");
    }

    public List<PicAndVoiceItem> getCurrentProcess() {
        return getCurrentSubQuestion().getProcess();
    }

    public void refresh(){
        refreshCurrent();
    }

    /**
     * Returns null while the current slot is still empty; getCurrentSubQuestion needs that slot
     * filled.
     */
    public Question getCurrentQuestion(){
        QuestionPosition pos = positionLive.getValue();
        return questionLives.get(pos.getMainIndex()).getValue();
    }

    public SubQuestion getCurrentSubQuestion() {
        QuestionPosition pos = positionLive.getValue();
        Question cur = getCurrentQuestion();
        return cur.mSubQuestions.get(pos.getSubIndex());
    }

    public void submit(){
        submitLive.setValue(true);
    }

    public MutableLiveData<Boolean> getLastSubLive() {
        return lastSubLive;
    }

    public MutableLiveData<Boolean> getAtEndLive() {
        return atEndLive;
    }

    public MutableLiveData<Boolean> getSubmitLive() {
        return submitLive;
    }

    public MutableLiveData<String> getToastLive() {
        return toastLive;
    }

    public MutableLiveData<PendingSubQuestion> getSubQuestionLive() {
        return subQuestionLive;
    }

    /**
     * Copies the values of the first answeredCount slots into a read-only list. Later slot changes
     * do not show in it, though the Question objects themselves are shared.
     */
    public List<Question> getAnsweredQuestions() {
        List<Question> answeredQuestions = new ArrayList<>();
        for (int i = 0; i < answeredCount; i++) {
            answeredQuestions.add(questionLives.get(i).getValue());
        }
        return Collections.unmodifiableList(answeredQuestions);
    }

    /**
     * Compresses one local image, uploads it with the given token and writes the resulting URL
     * into the item's img field.
     */
    private class UploadTask implements Runnable {

        private final Context context = YjyxApplication.getAppContext();
        private final PicAndVoiceItem picItem;
        private final String uploadToken;
        private final DoingHomeworkViewModel viewModel ;

        public UploadTask(PicAndVoiceItem picItem, String uploadToken, DoingHomeworkViewModel viewModel) {
            this.picItem = picItem;
            this.uploadToken = uploadToken;
            this.viewModel = viewModel;
        }

        private String createImagePath() {
            return AppState.uploadDir + UUID.randomUUID() + ".jpg";
        }

        @Override
        public void run() {
            String target = null;
            int count = 0;
            // Tries up to four times, each with a new random file name under AppState.uploadDir,
            // and stops at the first attempt that returns a non-empty path; count runs from 0 to 3
            // before the test fails.
            while (TextUtils.isEmpty(target) && count <= 3) {
                target = createImagePath();
                count++;
                target = CommonUtils.compressImageFile(context, picItem.local, target);
            }
            // If no compressed file was made, the message is sent with postValue and no upload
            // starts.
            if (target == null) {
                toastLive.postValue(context.getString(R.string.upload_question_processor_failed, 932));
                return;
            }
            // A null key is passed, and the key read from the response is appended to
            // ApiConfig.imageUrl. Whatever the outcome, the view model is refreshed so that
            // observers see the new state.
            uploadManager.put(target, null, uploadToken, (key, info, response) -> {
                try {
                    String url = response.getString("key");
                    Log.i("====_UploadThread", "complete: " + url + "  local=" + picItem.local);
                    if (!TextUtils.isEmpty(url)) {
                        url = ApiConfig.imageUrl + response.getString("key");
                        picItem.img = url;
                    } else {
                        toastLive.setValue(context.getString(R.string.upload_question_processor_failed, 958));
                    }
                } catch (Exception e) {
                    toastLive.setValue(context.getString(R.string.can_not_get_token));
                }
                viewModel.refresh();
            }, null);
        }
    }

    /**
     * Returned by createLogger, so every logging call in the view model is discarded.
     */
    private static class NoOpLogger implements ProgressLogger {
        @Override
        public void logStart(String info) {

        }

        @Override
        public void logEnd(String info) {

        }
    }

    private interface ProgressLogger {
        void logStart(String info);
        void logEnd(String info);
    }

}
