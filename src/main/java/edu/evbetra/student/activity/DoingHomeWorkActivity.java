/*
 * Runs a student's homework session: questions are shown one per page in a ViewPager, with a
 * one-second timer, an answer view for the current sub-question, picture answers and several ways
 * to submit. initData reads the Homework2 and TaskInfo extras, and initView depends on the
 * questions and taskInfo fields it sets. refreshQuestion is the hub for every page or sub-question
 * change: it saves the outgoing answer, then rebuilds the title, indicator, question view and
 * answer view. submitHomework picks the submit path from taskInfo, and picture answers go from the
 * image selector through a token fetch to a chain of upload threads.
 */
package edu.evbetra.student.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanmelia.multiple_images_selector.ImagesSelectorActivity;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.util.AnswerFiller;
import edu.evbetra.library.util.NetworkUtils;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.ModifyErrorQuestionInput;
import edu.evbetra.student.model.OneItem;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Homework2;
import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.homework.QuestionAnswer;
import edu.evbetra.student.model.homework.SubQuestion;
import edu.evbetra.student.model.input.TaskLessonCorrectResultInput;
import edu.evbetra.student.util.AnswerSessionTracker;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.util.DefaultQuestionViewFactory;
import edu.evbetra.student.util.HomeworkData;
import edu.evbetra.student.util.QuestionViewFactory;
import edu.evbetra.student.view.AnswerSubmission;
import edu.evbetra.student.view.QuestionView;
import edu.evbetra.student.view.SubmitQuestionView;
import edu.evbetra.student.view.dialog.AnswerFragment;
import edu.evbetra.student.view.dialog.DialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for its own buttons, the answer-sheet fragment, the answer view and the
 * question view, so every navigation and submit callback ends up here and shares currentPosition,
 * currentQuestion and currentSubQuestion.
 */
public class DoingHomeWorkActivity extends BaseActivity2 implements View.OnClickListener, AnswerFragment.Listener, AnswerSubmission.Listener, QuestionView.Listener {

    /**
     * 题目数据
     */
    private List<Question> questions;
    /**
     * 原始题目
     */
    List<Question> originalQuestions;
    private TextView nextButton;
    long startTime;
    /**
     * Elapsed milliseconds counted by the handler ticks, not by wall-clock time, so time while the
     * tick loop is stopped is not counted; it is submitted as whole seconds.
     */
    long spendTime;
    TextView spendTimeView;
    /**
     * Both ids are copied from taskInfo in initData and sent with every submission.
     */
    private long taskId;
    private long lessonId;
    /**
     * 是否是课时作业
     */
    private boolean isLesson;

    /**
     * 当前题目编号
     */
    private int currentPosition;
    /**
     * 当前题目的子题
     */
    SubQuestion currentSubQuestion;
    /**
     * Holds its own copy of the question list, so later changes to the questions list itself do
     * not change the page count.
     */
    private QuestionPagerAdapter questionAdapter;
    /**
     * 题目显示区域
     */
    private ViewPager viewPager;
    /**
     * Shows "position/total" with a 1-based position, e.g. "3/10".
     */
    private TextView indicatorView;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Timer loop: each message adds 1000 ms, redraws mm:ss and queues the next tick with what 0.
     * For example, 125000 ms shows 02:05, and minutes are not capped, so 3725000 ms shows 62:05.
     * initEvent starts the loop; removeMessages(0) stops it on an empty list, on finish and before
     * the detail screen, and onDestroy clears all messages.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            spendTime += 1000;
            spendTimeView.setText(String.format("%02d:%02d", spendTime / 1000 / 60, (spendTime / 1000) % 60));
            handler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });

    /**
     * Container that holds the current question view; refreshQuestion swaps views inside it.
     */
    private FrameLayout answerWindow;
    private QuestionView currentQuestionView;
    /**
     * Set when the factory returns a different question view instance, so that refreshQuestion
     * adds the new view to answerWindow once, after its answer view is attached.
     */
    private boolean viewChanged;
    AnswerFragment answerFragment;

    /**
     * 题目类型
     */
    private QestionType questionType;

    Question currentQuestion;

    /**
     * Empty until fetchQiniuToken succeeds, then reused for all later picture uploads in this
     * activity.
     */
    String uploadToken;
    /**
     * Pending items of the current upload batch (those without an img URL), indexed by
     * uploadCounter; the list is cleared and refilled for each batch.
     */
    ArrayList<PicAndVoiceItem> pictures;
    private QuestionViewFactory questionViewFactory;

    private TextView titleView;

    AnswerSubmission answerView;
    DialogManager dialogManager;
    UploadManager uploadManager;
    /**
     * Number of finished uploads in the current batch; it also gives the index of the next item to
     * upload.
     */
    AtomicInteger uploadCounter;
    /**
     * Reset for each question, bound to a listening page's audio, and paused, resumed and released
     * with the activity lifecycle.
     */
    private AnswerSessionTracker answerSessionTracker;
    private TaskInfo taskInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doing_homework_v3;
    }

    @Override
    protected void initView() {
        // With no questions, only the two buttons are hidden and the timer stopped; viewPager,
        // answerFragment and dialogManager stay null, so handleBack then simply finishes.
        if (CollectionUtils.isEmpty(questions)) {
            findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_next_question).setVisibility(View.INVISIBLE);
            ToastUtils.showRes(this, R.string.empty_question_list);
            handler.removeMessages(0);
        }else{
            // Error-library, similar-library and error-question-list tasks get no answer-sheet
            // button.
            if (taskInfo.isErrorLib() || taskInfo.isSimilarLib() || taskInfo.isErrorQuestionList()){
                findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
            }
            dialogManager = new DialogManager();
            dialogManager.init(this,getSupportFragmentManager());
            uploadManager = new UploadManager();
            viewPager = (ViewPager) findViewById(R.id.vp_question);
            titleView = (TextView) findViewById(R.id.tv_question_name);
            answerFragment = new AnswerFragment();
            // The activity is passed as the listener, so picking a question or pressing submit in
            // the sheet calls onQuestionSelected or onSubmitClick.
            answerFragment.setData(this, questions, this);
            findViewById(R.id.student_title_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    answerFragment.show(getSupportFragmentManager(), AnswerFragment.class.getName());
                }

            });
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Swiping or setCurrentItem lands here; recordAnswer is true so the outgoing
                    // sub-question's answer is saved before the new page is built.
                    refreshQuestion(position, true, true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
            indicatorView = (TextView) findViewById(R.id.tv_indicator);
            answerWindow = (FrameLayout) findViewById(R.id.answer_window);
            questionViewFactory = new DefaultQuestionViewFactory(this);
            nextButton = (TextView) findViewById(R.id.tv_next_question);
            nextButton.setOnClickListener(this);
            // currentPosition is still 0 here, so with a single question the button already reads
            // as submit.
            updateNextButtonText();
            questionAdapter = new QuestionPagerAdapter(questions);
            viewPager.setAdapter(questionAdapter);
            viewPager.setCurrentItem(0);
            // Called directly with recordAnswer false because currentSubQuestion is still null and
            // there is no earlier answer to save.
            refreshQuestion(0, false, true);
        }
    }

    private void updateNextButtonText() {
        // Uses the last index as the submit point: with 5 questions, position 4 gives 5 >= 5 and
        // shows submit_homework, and position 3 shows next_question.
        if ((currentPosition + 1) >= questions.size()) {
            nextButton.setText(getString(R.string.submit_homework));
        } else {
            nextButton.setText(getString(R.string.next_question));
        }
    }

    /**
     * Any exception thrown while checking or building the params, including the RuntimeException
     * for an unknown task type, becomes a submit_failed toast that also hides the loading.
     */
    private void submitAnswers(List<Question> questions) {
        showProgress(0, true);
        try {
            checkNoAnswerSubQuestions(questions);
            HashMap<String, String> params = buildSubmitParams(questions);
            postSubmitResult(params);
        } catch (Exception e) {
            showMessageOnUiThread(getString(R.string.submit_failed));
        }
    }

    /**
     * Questions are grouped by their type string, keeping list order inside each group; because
     * the map is a HashMap, the order of types in the JSON is not fixed.
     */
    private HashMap<String, String> buildSubmitParams(List<Question> questions) {
        Map<String, List<Question>> questionMap = new HashMap<String, List<Question>>();
        for (Question q : questions) {
            String type = q.type;
            List<Question> qs = questionMap.get(type);
            if (qs == null) {
                qs = new ArrayList<Question>();
                questionMap.put(type, qs);
            }
            qs.add(q);
        }

        JSONObject paraJsonObject = new JSONObject();
        try {
            // Negative time is sent as 0; otherwise whole seconds, e.g. 65400 ms becomes 65.
            if (spendTime >= 0) {
                paraJsonObject.put("spendTime", spendTime / 1000);
            } else {
                paraJsonObject.put("spendTime", 0);
            }

            JSONObject universal = null;
            for (String type : questionMap.keySet()) {
                // Choice answers go in a top-level "choice" array, and every other type becomes an
                // array inside a single "universal" object keyed by the type string, which is only
                // added when at least one such type exists.
                if (type.equals("choice")) {
                    JSONArray choice = new JSONArray();
                    List<Question> qs = questionMap.get(type);
                    for (Question q : qs) {
                        choice.put(q.json());
                    }
                    paraJsonObject.put("choice", choice);

                } else {
                    JSONArray ja = new JSONArray();
                    List<Question> qs = questionMap.get(type);
                    for (Question q : qs) {
                        ja.put(q.json());
                    }
                    if (universal == null) {
                        universal = new JSONObject();
                    }
                    universal.put(type, ja);
                }
            }

            if (universal != null) {
                paraJsonObject.put("universal", universal);
                Log.i("====_DoingHome", paraJsonObject.toString());
            }

            // Tallies for the summary: "correct" counts objective questions that are all right,
            // "wrong" counts every question that is not allRight (subjective ones included), and
            // numtocheck counts subjective ones. For example, with A objective and right, B
            // objective and wrong, C subjective: correct 1, wrong 2, numtocheck 1, hassubjective
            // "1".
            int rightCount = 0, waitCount = 0;
            int allC = 0;
            boolean hasSubject = false;
            double rate = 0;
            int allR = 0;
            double correctRate = 0;

            for (int i = 0; i < questions.size(); i++) {
                Question question = questions.get(i);
                hasSubject |= question.subjectable;
                if (!question.allRight) {
                    allC++;
                }
                if (question.subjectable) {
                    waitCount++;
                } else {
                    if (question.allRight) {
                        rightCount++;
                    }
                }

                // The rate is averaged only over questions that are not allSubSubject: rates 1.0
                // and 0.5 give 0.75 before CollectionUtils.round, and with none counted the ratio
                // is 0.
                if (!question.allSubSubject) {
                    rate += question.getCorrectRate();
                    allR++;
                }
            }
            JSONObject summary = new JSONObject();
            summary.put("correct", rightCount);
            summary.put("wrong", allC);
            if (allR == 0) {
                correctRate = 0d;
            } else {
                correctRate = CollectionUtils.round(rate / allR);
            }

            HashMap<String, String> params = new HashMap<String, String>();

            int tasktype = taskInfo.tasktype;
            // org.json escapes "/" as "\/"; this turns the escaped "<\/" back into "</" (e.g.
            // "<\/p>" becomes "</p>") and leaves other escaped slashes as they are.
            String json = paraJsonObject.toString().replace("<\\/", "</");

            // The action and result key depend on tasktype: 1 is exam, 2 is lesson, 3 and 6 share
            // the "other" action with task_type, and only 3 adds resourceid. Any other value
            // throws, which submitAnswers turns into a toast.
            if (tasktype == 1) {
                params.put("action", "task_exam_save_result");
                params.put("examresult", json);
            } else if (tasktype == 2) {
                params.put("action", "task_lesson_save_result");
                params.put("lessonresult", json);
            } else if (tasktype == 3 || tasktype == 6) {
                params.put("action", "task_other_save_result");
                params.put("task_type", tasktype + "");
                params.put("result", json);
                if (tasktype == 3) {
                    params.put("resourceid", taskInfo.resourceid + "");
                }
            } else {
                throw new RuntimeException("can not be here");
            }
            // The key name follows isLesson, but the value is lessonId in both cases.
            params.put(isLesson ? "lessonid" : "examid", lessonId + "");
            params.put("taskid", taskId + "");
            params.put("submit", "true");
            params.put("summary", summary.toString());
            params.put("correctratio", correctRate + "");
            params.put("numtocheck", waitCount + "");
            params.put("hassubjective", hasSubject ? "1" : "0");
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                Log.i("====_DoingHome", key + ":" + value);
            }
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void checkNoAnswerSubQuestions(List<Question> questions) {
        for (Question question : questions) {
            question.checkNoAnswerSubjectSubQuestion();
        }
    }

    /**
     * Upload threads and network callbacks use this path, so the toast and hideLoading are posted
     * to the main thread.
     */
    private void showMessageOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(DoingHomeWorkActivity.this, msg);
                hideLoading();
            }
        });
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread; success
     * hides the loading and goes through finishWithMessage, and failure only toasts, so the user
     * stays on the screen.
     */
    private void postSubmitResult(HashMap<String, String> map) {
        ApiSubscriber<JsonObject> homeworkSubscriber = new ApiSubscriber.ApiSubscriberBuilder<JsonObject>()
                .onSuccess(new Func1<JsonObject, Void>() {
                    @Override
                    public Void call(JsonObject result) {
                        hideLoading();
                        finishWithMessage(getString(R.string.save_homework_answers_success));
                        return null;
                    }
                })
                .setShowError(true)
                .onError(new Func1<Throwable, Void>() {
                    @Override
                    public Void call(Throwable result) {
                        hideLoading();
                        ToastUtils.show(DoingHomeWorkActivity.this, getString(R.string.submit_failed));
                        return null;
                    }
                }).build();
        ApiClient.getInstance().saveTaskResult(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeworkSubscriber);
    }

    private void finishWithMessage(String message) {
        // The timer is stopped before the delayed finish is posted; a posted runnable's message
        // also has what 0, so calling removeMessages(0) after postDelayed would drop the finish as
        // well.
        handler.removeMessages(0);
        ToastUtils.show(getApplicationContext(), message);
        taskInfo.finished = true;
        taskInfo.pflag = -2147483648;
        // Marks the task finished, sets pflag and stores the updated TaskInfo through
        // DataConverter before the screen closes.
        DataConverter.updateTask(this, taskInfo);
        // RESULT_OK and finish() come one second later on the same handler; onDestroy's
        // removeCallbacksAndMessages would cancel it if the activity were destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }, 1000);
    }

    /**
     * 提交错题修改
     */
    private void submitErrorModify() {
        // Only the first original question is checked and sent. If any sub-question is still
        // wrong, a dialog lets the user keep trying or leave.
        if (!originalQuestions.get(0).isAllSubQuestionRight()) {
            //如果细至有错误，弹出对话框告知用户
            showModifyDialog(false);
        }else{
            ModifyErrorQuestionInput input = new ModifyErrorQuestionInput();
            input.subjectid = originalQuestions.get(0).subjectId;
            List<OneItem> items = new ArrayList<>();
            OneItem oneItem = new OneItem();
            // "choice" maps to 1; any other type string is parsed as an integer, and a non-numeric
            // type would throw NumberFormatException here.
            oneItem.t = "choice".equals(originalQuestions.get(0).type)?1: Integer.valueOf(originalQuestions.get(0).type);
            oneItem.i = originalQuestions.get(0).id;
            items.add(oneItem);
            // targetlist is a JSON array holding the single OneItem, e.g. [{"t":1,"i":<id>}].
            input.targetlist = new Gson().toJson(items);
            showLoading(R.string.uploading);
            // On success the refresh broadcast is sent before finish(); on error only a toast is
            // shown and the activity stays open.
            ApiClient.getInstance().modifyErrorQuestion(input.toMap()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            hideLoading();
                            ToastUtils.show(DoingHomeWorkActivity.this,getString(R.string.submit_success));
                            sendRefreshErrorBroadcast();
                            finish();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            hideLoading();
                            ToastUtils.show(DoingHomeWorkActivity.this,getString(R.string.submit_failed));
                        }
                    });
        }
    }

    /**
     * Sends the same type mapping (choice to 1, otherwise the parsed type), question id and task
     * id, so a listening error list can refresh that entry.
     */
    final void sendRefreshErrorBroadcast(){
        Intent intent = new Intent();
        intent.setAction("refresh_the_error_questions");
        intent.putExtra("type", "choice".equals(originalQuestions.get(0).type)?1: Integer.valueOf(originalQuestions.get(0).type));
        intent.putExtra("qid",originalQuestions.get(0).id);
        intent.putExtra("taskid",taskId);
        sendBroadcast(intent);
    }

    /**
     * A position at or past the end only clamps currentPosition to the last index and rebuilds
     * nothing (size 5, position 7 gives 4); a negative position does nothing; any other position
     * switches to that question.
     */
    final void refreshQuestion(int position, boolean recordAnswer, boolean refreshAll) {
        if (position >= questions.size()) {
            currentPosition = questions.size() - 1;
        } else if (position < 0 || position > questions.size()) {

        } else {
            // 在切换问题之前保存作答情况
            if (recordAnswer) {
                // Needs currentSubQuestion and answerView from an earlier call, which is why the
                // first call from initView passes false.
                currentSubQuestion.saveAnswer(answerView);
            }

            currentPosition = position;
            currentQuestion = questions.get(currentPosition);

            try {
                Log.i("====_DoingHome", "refreshQuestion: " + currentQuestion.json());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each Question keeps its own current sub-question index, so returning to a page shows
            // the sub-question that was last open there.
            currentSubQuestion = currentQuestion.mSubQuestions.get(currentQuestion.getCurrentSubQuestionPos());

            // refreshAll is false for moves between sub-questions of the same question and after
            // picking pictures; the tracker, title, indicator and question view are then kept, and
            // only the answer view is rebuilt.
            if (refreshAll) {
                answerSessionTracker.reset();

                int ctype = currentSubQuestion.getCtype();
                int flag = currentSubQuestion.getFlag();
                // The question view depends on the sub-question's ctype and flag; the old view is
                // removed only when the factory returns a different instance, and the new one is
                // added at the end of this method.
                QuestionView questionView = questionViewFactory.createQuestionView(ctype, this, flag);
                if (currentQuestionView != questionView) {
                    if (currentQuestionView != null) {
                        answerWindow.removeView(currentQuestionView.getView());
                    }
                    viewChanged = true;
                }
                currentQuestionView = questionView;

                Drawable drawable;
                // compareTo returning 0 means the type equals "choice"; choice pages hide the
                // bottom next button, and other pages show it with a title from questionType.
                if (0 == currentQuestion.type.compareTo("choice")) {
                    titleView.setText(getString(R.string.choice_question));
                    drawable = getResources().getDrawable(R.drawable.ic_choice);
                    findViewById(R.id.tv_next_question).setVisibility(View.INVISIBLE);
                } else {
                    titleView.setText(questionType.getName(currentQuestion.type));
                    drawable = getResources().getDrawable(R.drawable.ic_subject_other);
                    findViewById(R.id.tv_next_question).setVisibility(View.VISIBLE);
                }
                // setCompoundDrawables uses the drawable's own bounds, so they must be set first
                // or the icon is drawn with empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(drawable, null, null, null);
                titleView.setCompoundDrawablePadding(16);

                indicatorView.setText((currentPosition + 1) + "/" + questions.size());
                updateNextButtonText();
            }

            // Rebuilt on every call, including sub-question moves, so the answer view always
            // matches currentSubQuestion and its position.
            answerView = questionViewFactory.createAnswerView(currentSubQuestion, currentPosition, currentQuestion.getCurrentSubQuestionPos(),
                    this, 0);
            currentQuestionView.setTitle(currentSubQuestion.getTitle());
            // A SubmitQuestionView shows the next or submit label with the same last-index rule as
            // the button; other views show the sub-question counter, e.g. "2/4".
            if (currentQuestionView instanceof SubmitQuestionView) {
                if ((currentPosition + 1) >= questions.size()) {
                    currentQuestionView.setSubTitle(getString(R.string.submit_homework));
                } else {
                    currentQuestionView.setSubTitle(getString(R.string.next_question));
                }
            } else {
                currentQuestionView.setSubTitle((currentQuestion.getCurrentSubQuestionPos() + 1) + "/" + currentQuestion.mSubQuestions.size());
            }
            currentQuestionView.setAnswerView(answerView);
            // Adding only after setAnswerView means a newly chosen view is inserted once, already
            // filled.
            if (viewChanged) {
                answerWindow.addView(currentQuestionView.getView());
                viewChanged = false;
            }
        }
    }

    /**
     * Requests an image upload token and stores it before running the callback on the main thread;
     * on failure the loading is hidden, a toast is shown and the callback never runs.
     */
    private void fetchQiniuToken(final Runnable callback) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiClient.getInstance().getQiniuToken(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        uploadToken = data.get("qiniu_token").getAsString();
                        callback.run();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        ToastUtils.show(DoingHomeWorkActivity.this, getString(R.string.get_qiniu_token_error));
                    }
                });
    }

    /**
     * Items that already have an img URL are skipped, so re-selecting an uploaded picture does not
     * upload it again. Only the first pending item is started here; each finished upload starts
     * the next, so the batch uploads one at a time.
     */
    final void uploadPictures(List<PicAndVoiceItem> pictureItems) {
        showLoading(R.string.uploading);
        if (pictureItems == null || pictureItems.size() == 0) {
            hideLoading();
        } else {
            if (pictures == null) {
                pictures = new ArrayList<>();
            } else {
                pictures.clear();
            }
            for (int i = 0; i < pictureItems.size(); i++) {
                // only upload pictures that are not uploaded
                if (TextUtils.isEmpty(pictureItems.get(i).img)) {
                    pictures.add(pictureItems.get(i));
                }
            }
            if (pictures.size() == 0) {
                hideLoading();
            } else {
                // A new counter per batch means a finished upload from the previous batch cannot
                // be confused with one from this batch's count.
                uploadCounter = new AtomicInteger(0);
                // only upload the first pic item
                PicAndVoiceItem pictureItem = pictures.get(0);
                new PictureUploadThread(pictureItem).start();
            }

        }
    }

    /**
     * Prepares one local image into a new file and uploads it with uploadToken; when it completes
     * it updates the answer and may start the thread for the next item.
     */
    class PictureUploadThread extends Thread {
        PicAndVoiceItem picture;

        public PictureUploadThread(PicAndVoiceItem pictureItem) {
            super();
            this.picture = pictureItem;
        }

        @Override
        public void run() {
            String destFile = null;

            // 最多尝试四次处理原始图片
            String srcFile = picture.local;
            // At most four attempts (i from 0 to 3), each with a fresh UUID path; the loop stops
            // at the first non-empty result.
            for (int i = 0; TextUtils.isEmpty(destFile) && i <= 3; ++i) {
                destFile = newImagePath();
                destFile = NetworkUtils.processImage(getApplicationContext(), srcFile, destFile);
            }

            // When every attempt gave null, the upload is abandoned with error code 932 and the
            // rest of the batch is not started.
            if (destFile == null) {
                int errorCode = 932;
                showMessageOnUiThread(getString(R.string.upload_question_processor_failed, errorCode));
                return;
            }

            // The key is passed as null, and the file's URL is built from the "key" field of the
            // response.
            uploadManager.put(destFile, null, uploadToken, new UpCompletionHandler() {
                // Any failure from here on, such as a failed response or a missing "key" in the
                // JSON, ends in the catch with code 933 and stops the chain.
                @Override
                public void complete(String key, ResponseInfo info, JSONObject json) {
                    try {
                        if (info == null || !info.isOK()) {
                            throw new IllegalStateException();
                        }
                        // also create a new version of PicAndVoiceItem, and put in
                        // original position
                        PicAndVoiceItem newitem;
                        // The stored URL is the domain constant followed by the key the server
                        // returns.
                        String url = AppContext.QINIU_DOMAIN + json.getString("key");
                        newitem = new PicAndVoiceItem(picture.local, url);
                        // Looks up the sub-question through currentPosition at completion time, so
                        // the new item replaces the old one in whichever sub-question is current
                        // when the upload finishes.
                        questions.get(currentPosition).getCurrentSubQuestion().updatePicAndVoiceItem(picture, newitem);
                        // With 3 pending items: after the first completes the count is 1 and
                        // pictures[1] starts; after the third it is 3, equal to the size, and the
                        // loading is hidden.
                        int newUploadCount = uploadCounter.addAndGet(1);
                        if (newUploadCount == pictures.size()) {
                            // finished uploading all items
                            hideLoading();

                        } else {
                            // continue upload
                            PicAndVoiceItem nextItem = pictures.get(newUploadCount);
                            new PictureUploadThread(nextItem).start();
                        }
                    } catch (Exception ex) {
                        int errorCode = 933;
                        showMessageOnUiThread(getString(R.string.upload_question_upload_failed, errorCode));
                    }

                }
            }, null);
        }

        @NonNull
        private String newImagePath() {
            // A UUID name gives each attempt a distinct file under IMAGE_DIR.
            return AppContext.IMAGE_DIR + UUID.randomUUID() + ".jpg";
        }

    }

    /**
     * Pages show each question's HTML in a WebView. Inflated pages are cached by position through
     * weak references, and the view itself serves as the page key object.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        List<Question> questions = new ArrayList<>();
        Map<Integer, WeakReference<View>> viewCache = new HashMap<>();
        /**
         * Passed to CollectionUtils.replace over each question's HTML before it is loaded.
         */
        Map<String, String> replacements;

        public QuestionPagerAdapter(List<Question> questions) {
            if (questions != null) {
                this.questions.addAll(questions);
            }
            if (replacements == null) {
                replacements = new HashMap<String, String>();
                replacements.put(AppContext.FORMULA_KEY, AppContext.FORMULA_KEY);
            }
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only if the weak reference still holds it, and always drops the
            // cache entry.
            WeakReference<View> reference = viewCache.get(position);
            if (reference != null) {
                container.removeView(reference.get());
            }
            viewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view still held in the cache is returned as-is, without inflating, rebinding or
            // adding it to the container again.
            WeakReference<View> reference = viewCache.get(position);
            View view = null;
            if (reference != null) {
                view = reference.get();
            }
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                view = inflater.inflate(R.layout.item_doing_homework_question, null);
                bindQuestion(view, questions.get(position));
                viewCache.put(position, new WeakReference<View>(view));
                container.addView(view);
            }
            return view;
        }

        private void bindQuestion(View view, Question question) {
            // For listening questions, the sub-questions' numbers, types, correct answers, titles
            // and options are packed as JSON and merged into the HTML by AnswerFiller, and the
            // audio is bound to the tracker. The filled text is written back into
            // question.content.
            if (DataConverter.isListening(question.flag)) {
                view.findViewById(R.id.ll_listen).setVisibility(View.VISIBLE);
                List<QuestionAnswer> items = new ArrayList<QuestionAnswer>();
                QuestionAnswer item;
                for (SubQuestion subQuestion : question.mSubQuestions) {
                    item = new QuestionAnswer();
                    item.num = subQuestion.getNum();
                    item.qtype = subQuestion.getQtype();
                    item.subcontent = new QuestionAnswer.Sub();
                    item.subcontent.correct = subQuestion.getRightAnswer();
                    item.subcontent.title = subQuestion.getTitle();
                    item.subcontent.opts = subQuestion.getOpts();
                    items.add(item);
                }

                answerSessionTracker.bind(view, question.listenurl, question.listenDuration);
                question.content = AnswerFiller.fill(question.content, new Gson().toJson(items));
            } else {
                view.findViewById(R.id.ll_listen).setVisibility(View.GONE);
            }
            // The asset base URL lets relative references in the HTML resolve inside the formula
            // folder of the app's assets.
            String content = question.content;
            ((WebView) view.findViewById(R.id.webview)).loadDataWithBaseURL(
                    "file:///android_asset/formula/", CollectionUtils.replace(content, replacements), "text/html", "UTF-8", null);
        }
    }

    /**
     * A titleRes of 0 gives an empty title. The negative button only dismisses; the positive
     * button finishes for action 0 and submits originalQuestions for any other value. The dialog
     * cannot be cancelled by back or an outside touch.
     */
    private void showConfirmDialog(String msg, final int action ,@StringRes int titleRes, @StringRes int negativeRes, @StringRes int positiveRes){
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
        if (titleRes != 0){
            builder.setTitleRes(titleRes);
        }else{
            builder.setTitle("");
        }
        builder.setMessage(msg);
        builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                if (action == 0){
                    finish();
                }else{
                    submitAnswers(originalQuestions);
                }
            }
        });
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * 显示关闭对话框
     */
    private void showConfirm(String msg, final int action){
        showConfirmDialog(msg, action, 0, R.string.cancel, R.string.confirm);
    }


    /**
     * 初始化按钮事件
     */
    @Override
    protected void initEvent() {
        // The draft and paper buttons share one handler in onClick; the timer starts from the
        // current spendTime, which is 0 and shown as "00:00" at first.
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        findViewById(R.id.draft_bt).setOnClickListener(this);
        findViewById(R.id.textview_paper).setOnClickListener(this);

        spendTimeView = (TextView) findViewById(R.id.spend_time_tv);
        spendTimeView.setText(String.format("%02d:%02d", spendTime / 1000 / 60, (spendTime / 1000) % 60));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void initData() {
        // originalQuestions refers to the same list as questions, so both names see the same
        // Question objects.
        Intent intent = getIntent();
        Homework2 homework2 = (Homework2) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        questions = homework2.getQuestions();
        originalQuestions = questions;
        // isLesson decides whether submitAnswers sends lessonId under "lessonid" or "examid".
        isLesson = taskInfo.tasktype == AppContext.LESSON_TASK_TYPE;
        lessonId = taskInfo.lessonid;
        taskId = taskInfo.taskid;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        questionType = AppContext.getInstance().questionType;
        startTime = System.currentTimeMillis();

        answerSessionTracker = new AnswerSessionTracker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the image selector started with 101. Items whose local path is still selected
        // are kept with their upload state, and the remaining paths become new items: old [a
        // uploaded, b] with selection [b, c] gives [b, c], with a dropped and only c needing
        // upload.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> pathList = data.getStringArrayListExtra("selector_results");
                if (pathList == null || pathList.size() < 1) {
                    return;
                }

                List<PicAndVoiceItem> list = currentSubQuestion.getProcess();
                if (list == null) {
                    list = new ArrayList<>();
                }

                final ArrayList<PicAndVoiceItem> all = new ArrayList<>();  // store selected PicAndVoiceItem
                for (PicAndVoiceItem item : list) {
                    if (pathList.contains(item.local)) {
                        all.add(item);
                        pathList.remove(item.local);
                    }
                }

                // new selected images
                for (String newPic : pathList) {
                    all.add(new PicAndVoiceItem(newPic));
                }

                // update imageList
                currentSubQuestion.saveAnswer(answerView);
                // saveAnswer runs before setProcess so that typed answers survive the answer-view
                // rebuild done by the refreshQuestion call that follows.
                questions.get(currentPosition).getCurrentSubQuestion().setProcess(all);

                // update UI
                refreshQuestion(currentPosition, false, false);

                // Start upload

                if (TextUtils.isEmpty(uploadToken)) {
                    // The token is fetched only once; later batches reuse it directly.
                    fetchQiniuToken(new Runnable() {
                        @Override
                        public void run() {
                            uploadPictures(all);
                        }
                    });
                } else {
                    uploadPictures(all);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears timer ticks and any pending delayed finish, so nothing runs on a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        answerSessionTracker.release();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 弹框提醒才能提交
     */
    private void confirmSubmit(){
        // Saves the visible answer first so it is included in the count of questions that still
        // have unfinished sub-questions; e.g. 2 such questions put 2 into
        // notice_have_no_answer_item.
        currentSubQuestion.saveAnswer(answerView);
        int sum = 0;
        for (Question question : questions){
            if (question.getUnFinishedSubQuestionCount() != 0){
                sum++;
            }
        }
        showConfirm(sum > 0?getString(R.string.notice_have_no_answer_item,sum): getString(R.string.notice_confirm_submit), 1);
    }

    /**
     * 确认退出
     */
    private void confirmExit(){
        showConfirm(getString(R.string.confirm_to_exit_doinghomework), 0);
    }

    /**
     * 修改错题对话框提醒
     */
    private void showModifyDialog(boolean isAllRight){
        // With isAllRight true, confirm sends the modification and the other button leaves;
        // otherwise the other button leaves and continue just closes the dialog so the user can
        // keep correcting. Both callers in this class pass false.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
        builder.setTitleRes(R.string.modify_notice);
        builder.setMessageRes(isAllRight ? R.string.modify_right : R.string.modify_wrong);
        if (isAllRight){
            builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    //同意修改
                    submitErrorModify();
                }
            });

            builder.setNegativeButton(R.string.modify_other,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    finish();
                }
            });
        }else{
            builder.setNegativeButton(R.string.modify_other,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.modify_continue,new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
        }
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The tracker follows the activity lifecycle, pausing in onPause and resuming in onResume.
        answerSessionTracker.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        answerSessionTracker.resume();
    }

    @Override
    public void onNextClick(boolean first) {
        if (first) {
            boolean success = questions.get(currentPosition).addCurrentSubPos();
            if (success) {
                refreshQuestion(currentPosition, true, false);
            } else {
                ToastUtils.show(this, "没有更多题目");
            }
        } else {
            if ((currentPosition + 1) >= questions.size()) {
                submitHomework();
            } else {
                viewPager.setCurrentItem(currentPosition + 1);
            }
        }
    }
    /**
     * 进入提交作业详情
     */
    private void gotoDetailActivity(){
        // Packs the questions and elapsed seconds, stops the timer and replaces this screen with
        // the detail screen; nothing is sent to the server here.
        HomeworkData data = new HomeworkData(questions);
        data.setSpendTime((int)(spendTime / 1000));
        //关闭时间计时器
        handler.removeMessages(0);
        Intent detailIntnet = new Intent(DoingHomeWorkActivity.this, HomewrokDetailActivity.class);
        detailIntnet.putExtra("TASK_INFO", taskInfo);
        detailIntnet.putExtra("FORWARD_DATA",data);
        startActivity(detailIntnet);
        finish();
    }

    @Override
    public void onPreviousClick(boolean prev) {
        // The prev flag is not used; the move is always backward within the current question.
        if (questions.get(currentPosition).substractCurrentSubPos()) {
            refreshQuestion(currentPosition, true, false);
        } else {
            ToastUtils.show(this, "没有更多题目");
        }
    }

    @Override
    public void onStateChanged(boolean first) {

    }

    @Override
    public void onSelectPictures(List<PicAndVoiceItem> list) {
        // The selector allows up to 5 images, a minimum file size of 50000, and the camera; the
        // current items' local paths are passed as the initial selection, and the result comes
        // back to onActivityResult with 101.
        Intent intent = new Intent(DoingHomeWorkActivity.this, ImagesSelectorActivity.class);

        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 5);
        intent.putExtra("selector_min_image_size", 50000);  // minimum file size

        // show camera or not
        intent.putExtra("selector_show_camera", true);

        // pass current selected images as the initial value
        ArrayList<String> selected = new ArrayList<String>();
        if (list != null && list != null) {
            for (PicAndVoiceItem item : list) {
                selected.add(item.local);
            }
        }
        if (selected != null) {
            intent.putStringArrayListExtra("selector_initial_selected_list", selected);
        }

        // 这里调用startActivityForResult()，以便返回已选中项的队列
        startActivityForResult(intent, 101);

    }

    @Override
    public void onClick(View v) {
        // The paper and draft ids share one branch. The next-button branch submits only when
        // currentPosition is exactly the last index; otherwise it moves the pager, which triggers
        // onPageSelected and refreshQuestion.
        switch (v.getId()) {
            case R.id.textview_paper:
            case R.id.draft_bt://草稿纸
                Intent papaerIntent = new Intent(this,DraftPaperActivity.class);
                startActivity(papaerIntent);
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                break;
            case R.id.student_title_back_img://返回
                handleBack();
                break;
        // 下一题或提交作业
        case R.id.tv_next_question:
            if ((currentPosition + 1) == questions.size()) {
                submitHomework();
            } else {
                viewPager.setCurrentItem(currentPosition + 1);
            }
            break;
        default:
            break;
       }
    }

    /**
     * 提交作业
     */
    private void submitHomework(){
        // The visible answer is saved before branching. The order of checks decides the path: an
        // error-library task always goes to submitErrorModify even if other flags are also set.
        currentSubQuestion.saveAnswer(answerView);
        if (taskInfo.isErrorLib()){
            submitErrorModify();
        }else if(taskInfo.isSimilarLib() || taskInfo.isShareLesson() || taskInfo.isTopic()){
            gotoDetailActivity();
        }else if (taskInfo.isErrorQuestionList()){
            submitErrorQuestion();
        }else{
            confirmSubmit();
        }
    }

    /**
     * 提交错题集订正（修改作业）
     */
    private void submitErrorQuestion(){
        // Like submitErrorModify, only the first original question is checked and sent, and it is
        // marked with 1 under its type and id. The subscriber sets only onSuccess, which goes
        // through finishWithMessage.
        if (!originalQuestions.get(0).isAllSubQuestionRight()){
            //如果细至有错误，弹出对话框告知用户
            showModifyDialog(false);
        }else{
            ApiSubscriber<JsonObject> s = new ApiSubscriber.ApiSubscriberBuilder<JsonObject>()
                    .onSuccess(new Func1<JsonObject, Void>() {
                        @Override
                        public Void call(JsonObject entity) {
                            finishWithMessage(getString(R.string.submit_success));
                            return null;
                        }
                    })
                    .build();
            TaskLessonCorrectResultInput input = new TaskLessonCorrectResultInput(taskInfo.tasktype);
            Question question = originalQuestions.get(0);
            input.subjectid = question.subjectId;
            input.taskid = taskId;
            input.put(question.type, "" + question.id, 1);
            ApiClient.getInstance().saveCorrectResult(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s);
        }
    }

    /**
     * 处理返回事件（根据状态判断）
     */
    private void handleBack(){
        // An empty list closes at once; otherwise the exit confirm dialog is shown.
        if (CollectionUtils.isEmpty(questions)){
            finish();
        }else{
            confirmExit();
        }
    }

    /**
     * 返回dialog管理器
     */
    public DialogManager getDialogFragment() {
        // Returns null when the question list was empty, because initView then skips creating the
        // manager.
        return dialogManager;
    }

    /**
     * subPosition is not used; moving the pager fires onPageSelected when the page changes, and
     * that saves the answer and refreshes.
     */
    @Override
    public void onQuestionSelected(int position, int subPosition) {
        //跳转到某一题
        answerFragment.dismiss();
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onSubmitClick() {
        //提交作业
        answerFragment.dismiss();
        // The sheet's submit follows the same path as the last question's next button.
        submitHomework();
    }
}
