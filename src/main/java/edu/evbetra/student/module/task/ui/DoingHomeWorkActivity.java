/*
 * Runs a homework-answering screen: initViews reads a Homework2 and TaskInfo from the launching
 * intent and builds a DoingHomeworkViewModel that holds the answered questions and the current
 * position. loadData then wires a ViewPager and several LiveData observers to that model, and both
 * it and initListeners read fields set in initViews. Page swipes and answer-card taps both go
 * through viewModel.setPosition, and the position observer moves the pager and refreshes the
 * header. When the model reports the end, or the card's submit is pressed, submitByType picks a
 * submission path by task kind. A Handler redraws the elapsed time from startTime once a second.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmelia.multiple_images_selector.ImagesSelectorActivity;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.OneItem;
import edu.evbetra.student.module.knowledge.ui.BookDetailActivity;
import edu.evbetra.student.module.knowledge.ui.CorrectDetailActivity;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.SaveMyYijiaoLessonQuestionNum;
import edu.evbetra.student.module.task.api.input.ModifyErrorQuestionInput;
import edu.evbetra.student.module.task.api.input.TaskLessonCorrectResultInput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.adapter.ErrorQuestionPagerAdapter;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.module.task.ui.viewmodel.QuestionPosition;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.PictureNotUploadException;
import edu.evbetra.student.utils.QuestionViewFactory;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.student.view.dialog.AnswerCardDialog;
import edu.evbetra.student.view.dialog.FinishConfirmDialog;
import edu.evbetra.student.view.dialog.UnfinishDialog;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始作题的Activity.</p>
 */

public class DoingHomeWorkActivity extends BaseActivity implements View.OnClickListener, AnswerCardDialog.AnswerCardListener {

    /**
     * 总的题目列表
     */
    private List<Question> questions;

    private DoingHomeworkViewModel viewModel;

    /**
     * Wall-clock millis when answering began; a relaunch passes it on as the "mStartTime" extra,
     * so the clock keeps counting from the first start.
     */
    private long startTime;

    private MathInputDialog mathInputDialog;

    private TextView questionNameView;

    private TextView indicatorView;

    /**
     * Refreshed by each timer tick; it stays 0 until the first tick, so the first label reads
     * 00:00, and it is sent to the server in seconds.
     */
    private long elapsedTime;

    private TextView spendTimeView;

    /**
     * Paused, resumed and stopped along with this activity's lifecycle.
     */
    private VoicePlayer pauseResumeHelper;

    private QuestionType questionType;

    private long taskId;

    private boolean isLessonTask;

    private long lessonId;

    private TaskInfo taskInfo;

    private ErrorQuestionPagerAdapter questionPagerAdapter;
    private Homework2 homework;
    /**
     * From the "all" extra; for error-library tasks it picks the count-based finish dialogs and
     * opens the correction detail, otherwise it forces questionCount to the list size.
     */
    private boolean showAll;

    /**
     * Main question index to open on, from the intent or saved state.
     */
    private int position;

    private int gradeId;

    /**
     * Total shown in the indicator and used by getUnfinishedCount; it can differ from the list
     * size when the "count" extra says so.
     */
    private int questionCount;
    /**
     * Created anew on each answer-card tap; onCardClick and onSubmit dismiss it, so they rely on
     * the card having been opened.
     */
    private AnswerCardDialog answerCardDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doing_homework_v3;
    }

    @Override
    public void onCardClick(int pos, int subIdx) {
        answerCardDialog.dismiss();
        viewModel.setPosition(pos, subIdx);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation this instance does not rebuild itself: it relaunches the activity with the
        // saved questions, start time and position and finishes. The original extras are copied
        // first, so the later puts replace FORWARD_DATA, mStartTime and position.
        if (savedInstanceState != null) {
            questions = (List<Question>) savedInstanceState.getSerializable("mQuestions");
            startTime = savedInstanceState.getLong("mStartTime");
            position = savedInstanceState.getInt("position", 0);
            Intent intent = new Intent(this, DoingHomeWorkActivity.class);
            intent.putExtras(getIntent());
            Homework2 homework = new Homework2();
            ArrayList<Question> homeworkQuestions = new ArrayList<>();
            homeworkQuestions.addAll(questions);
            homework.setQuestions(homeworkQuestions);
            intent.putExtra("FORWARD_DATA", homework);
            intent.putExtra("TASK_INFO", taskInfo);
            intent.putExtra("mStartTime", startTime);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        findViewById(R.id.draft_bt).setOnClickListener(this);
        findViewById(R.id.textview_paper).setOnClickListener(this);
        spendTimeView = (TextView) findViewById(R.id.spend_time_tv);
        // Error-library tasks show a fixed label instead of a clock; other tasks show mm:ss and
        // schedule the first tick one second later.
        if (!taskInfo.isErrorLib()) {
            spendTimeView.setText(
                    String.format("%02d:%02d", elapsedTime / 1000 / 60, elapsedTime / 1000 % 60));
            //开始作答计时
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            spendTimeView.setText(R.string.revised_error_question);
        }
    }

    @Override
    protected void loadData() {
        Log.i("====_DoingHome", "setContentView: ");
        // 判断题目是否为空的情况
        if (!taskInfo.isErrorLib() && AppUtils.isEmpty(questions)) {
            findViewById(R.id.tv_answer_card).setVisibility(View.INVISIBLE);
            ToastUtils.showToast(this, R.string.empty_question_list);
            timerHandler.removeMessages(0);
            return;
        }

        //如果为相似题库或错题讲解，则不显示答题卡
        if (taskInfo.isSimilarLib() || taskInfo.isErrorQuestionList() || taskInfo.isErrorLib()) {
            findViewById(R.id.tv_answer_card).setVisibility(View.INVISIBLE);
        }

        mathInputDialog = new MathInputDialog();
        mathInputDialog.attach(this, getSupportFragmentManager());

        final ViewPager questionPager = (ViewPager) findViewById(R.id.vp_question);
        questionNameView = (TextView) findViewById(R.id.tv_question_name);
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        // The keyboard overlays the layout instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // 查看答题卡
        findViewById(R.id.tv_answer_card).setOnClickListener(v -> {
            // Built from the model's current answers each time, so the card reflects progress at
            // the moment it opens.
            answerCardDialog = new AnswerCardDialog();
            answerCardDialog.setup(DoingHomeWorkActivity.this, viewModel.getAnsweredQuestions(),
                    DoingHomeWorkActivity.this, questionCount);
            answerCardDialog.show(getSupportFragmentManager(), "ac");
        });

        //答题小贴士
        findViewById(R.id.tv_guide).setOnClickListener(view -> {
            HomeworkGuideDialog homeworkGuideDialog = new HomeworkGuideDialog();
            homeworkGuideDialog.setDependencies(getHostActivity(), DoingHomeWorkActivity.this.getSupportFragmentManager());
            homeworkGuideDialog.showDialog();
        });

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewModel.setPosition(position, 0);
            }
        };
        questionPager.addOnPageChangeListener(pageChangeListener);

        questionPagerAdapter = new ErrorQuestionPagerAdapter(getSupportFragmentManager(), viewModel);
        questionPager.setAdapter(questionPagerAdapter);
        // Shadows the field with the model's list; the header is only filled when the starting
        // position falls inside it.
        List<Question> questions = viewModel.getAnsweredQuestions();
        if (position < questions.size()) {
            updateQuestionHeader();
        }

        // If the pager already shows the main index, only the keyboard is hidden; otherwise the
        // pager is moved, which fires onPageSelected and so setPosition(main, 0). The header is
        // refreshed in both cases.
        viewModel.getPositionLive().observe(this, questionPosition -> {
            int currentItem = questionPager.getCurrentItem();
            int mainIndex = questionPosition.getMainIndex();
            if (currentItem == mainIndex) {
                AppUtils.hideKeyboard(DoingHomeWorkActivity.this);
            } else {
                questionPager.setCurrentItem(mainIndex);
            }
            updateQuestionHeader();
        });

        //选择图片提交
        viewModel.getSubmitLive().observe(this, shouldPickPic -> {
            if (shouldPickPic) {
                pickImages();
            }
        });

        //显示toast
        viewModel.getToastLive().observe(this, s -> showToastOnUi(s));

        viewModel.getSubQuestionLive().observe(this, subQuestionBooleanMutableData -> {
            SubQuestion subQuestion = subQuestionBooleanMutableData.getSubQuestion();
            // A qtype 3 sub-question that needs worked steps cannot be answered until steps are
            // uploaded.
            if (subQuestion.getQtype() == 3
                    && subQuestion.requireProcess()
                    && AppUtils.isEmpty(subQuestion.getProcess())) {
                ToastUtils.showToast(getApplicationContext(), R.string.upload_process_first);
                return;
            }

            // The flag at this sub-question's index chooses the math formula input; otherwise the
            // answer dialog is used.
            if (subQuestion.verifyMathML().get(subQuestionBooleanMutableData.getIndex())) {
                mathInputDialog.showDialog();
            } else {
                InputAnswerDialog dialog = createPhotoDialog();
                dialog.showDialog();
            }
        });

        // Posted so it runs after the pager is laid out. The listener is called directly because
        // ViewPager does not fire onPageSelected when the item is already current, as with
        // position 0.
        questionPager.post(() -> {
            questionPager.setCurrentItem(position);
            pageChangeListener.onPageSelected(position);
        });
        //到底了？要提交了
        viewModel.getAtEndLive().observe(this, atEnd -> {
            if (atEnd) {
                submitByType();
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        homework = (Homework2) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        showAll = intent.getBooleanExtra("all", false);
        questions = homework.getQuestions();
        // Lesson tasks have tasktype 2.
        isLessonTask = taskInfo.tasktype == 2;
        lessonId = taskInfo.lessonid;
        taskId = taskInfo.taskid;
        questionType = AppState.getLoginResponse().questionType;
        pauseResumeHelper = new VoicePlayer();
        gradeId = intent.getIntExtra("GRADE_ID", 0);
        position = intent.getIntExtra("position", 0);
        // Defaults to now unless a relaunch supplied the original start.
        startTime = intent.getLongExtra("mStartTime", System.currentTimeMillis());
        questionCount = intent.getIntExtra("count", questions.size());
        //一本通随机抽取题目
        if (taskInfo.isBook()) {
            Collections.shuffle(questions);
            questions = Observable.fromIterable(questions).take(5).toList().blockingGet();
            questionCount = questions.size();
        }

        if (!taskInfo.isErrorLib() && showAll) {
            questionCount = questions.size();
        }
        // ViewModelProviders returns the model kept for this activity if one exists, so the
        // factory only runs on first creation, with the current questionCount, taskInfo and
        // questions.
        viewModel = ViewModelProviders.of(this,
                new ViewModelProvider.Factory() {
                    @NonNull
                    @Override
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        return (T) createViewModel(modelClass);
                    }

                    @NonNull
                    public DoingHomeworkViewModel createViewModel(@NonNull Class modelClass) {
                        return new DoingHomeworkViewModel(questionCount, taskInfo, questions, new QuestionViewFactory(getHostActivity()));
                    }
                }).get(DoingHomeworkViewModel.class);
    }

    /**
     * 一本通提交并跳转详情
     */
    public void submitBookResult() {

        // Starts from true and ANDs each question's allRight, so one wrong question makes the
        // result 0. Level comes from the first question. The save request is sent with a silent
        // observer, and goToBookDetail runs at once without waiting for it.
        Observable.fromIterable(viewModel.getAnsweredQuestions()).reduce(true, (allRight, question) -> allRight & question.allRight())
                .map(allRight -> {
                    SaveMyYijiaoLessonQuestionNum saveMyYijiaoLessonQuestionNum =
                            new SaveMyYijiaoLessonQuestionNum(((int) taskInfo.subjectId),
                                    viewModel.getAnsweredQuestions().size(),
                                    taskInfo.unitId,
                                    viewModel.getAnsweredQuestions().get(0).level,
                                    allRight ? 1 : 0);
                    return ApiProvider.getMeApi().saveMyYijiaoLessonQuestionNum(saveMyYijiaoLessonQuestionNum.toMap())
                            .subscribeWith(ResponseObserver.silent());
                }).subscribe();
        goToBookDetail();
    }

    @Override
    public void onSubmit() {
        answerCardDialog.dismiss();
        submitByType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("====_DoingHome", "onActivityResult: ");
        // 101 is the request code used by pickImages; an empty or missing selection is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            ArrayList<String> path = data.getStringArrayListExtra("selector_results");
            if (path == null || path.size() < 1) {
                return;
            }
            viewModel.addProcessImages(path);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_title_back_img:
                handleBack();
                break;
            // Both draft buttons open the scratch paper, sliding in from the top.
            case R.id.draft_bt:
            case R.id.textview_paper:
                startActivity(new Intent(this, DraftPaperActivity.class));
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending tick and delayed finish, so nothing touches the views after
        // destruction.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        pauseResumeHelper.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseResumeHelper.pause();
    }

    /**
     * Left empty without calling super, so the default restore of view state is skipped; restoring
     * goes through the relaunch in initData.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        pauseResumeHelper.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model's list is stored as Serializable, and initData reads these three keys back.
        outState.putSerializable("mQuestions", (Serializable) viewModel.getAnsweredQuestions());
        outState.putLong("mStartTime", startTime);
        outState.putInt("position", viewModel.getPositionLive().getValue().getMainIndex());
        super.onSaveInstanceState(outState);
    }

    /**
     * Only what 0 is handled. Each tick recomputes from startTime rather than adding a second, so
     * late ticks do not drift. Under an hour it shows mm:ss, otherwise h:mm:ss; for example, 3725
     * s gives 01:02:05.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    elapsedTime = System.currentTimeMillis() - startTime;
                    long second = (elapsedTime / 1000);
                    if (second < 3600) {
                        String text = String.format("%02d:%02d", second / 60, second % 60);
                        spendTimeView.setText(text);
                    } else {
                        String text = String.format("%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
                        spendTimeView.setText(text);
                    }
                    // The tick reschedules itself; removeMessages(0) is how the clock is stopped.
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    /**
     * 弹出确定对话框
     *
     * @param runnable 事件
     */
    private void showConfirmDialog(String text, Runnable runnable) {
        showChoiceDialog(text, runnable, null, 0, R.string.cancel, R.string.confirm);
    }

    /**
     * 自定义dialog
     */
    private void showChoiceDialog(String text, Runnable conformRunnable, Runnable cancelRunnable,
                                  @StringRes int title, @StringRes int cancelText, @StringRes int confirmText) {
        // A title of 0 means an empty title. The dialog can't be dismissed by back or an outside
        // touch, so one of its two buttons must be pressed; each button dismisses the dialog and
        // then runs its action if it has one.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        if (title != 0) {
            builder.setTitle(title);
        } else {
            builder.setTitle("");
        }
        builder.setMessage(text);
        builder.setCancelButton(cancelText, (dialog1, which) -> {
            dialog1.dismiss();
            if (cancelRunnable != null) {
                cancelRunnable.run();
            }
        });
        builder.setConfirmButton(confirmText, (dialog1, which) -> {
            dialog1.dismiss();
            if (conformRunnable != null) {
                conformRunnable.run();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Retcodes are not filtered, so every reply reaches this callback and the timer stops. Code 0
     * grants integral rule 201 and finishes with a success toast, 55 finishes with the server
     * message, 10001 toasts and closes without marking the task, and any other code toasts a
     * failure and stays. A network error only hides the loading dialog.
     */
    private void submitHomework(HashMap<String, Object> request) {
        //网络请求
        ResponseObserver<BaseResponse> observer = new ResponseObserver.Builder<BaseResponse>()
                .setSuccessCallback(response -> {
                    timerHandler.removeMessages(0);
                    if (response.retcode == 0) {
                        IntegralService.getInstance().grantIntegral(IntegralService.integralRule201);
                        finishWithToast(getString(R.string.submit_success));
                    } else if (response.retcode == 55) {
                        finishWithToast(response.getMsg());
                    } else if (response.retcode == 10001) {
                        showToastOnUi(response.getMsg());
                        finish();
                    } else {
                        showToastOnUi(getString(R.string.submit_failed));
                    }
                })
                .setIgnoreRetcode(true)
                .setErrorCallback(e -> dismissLoading()).build();

        ApiProvider.getTaskApi().stuSubmitHomeWork(request).subscribe(observer);
    }

    private void submitQuestions(List<Question> qs) {
        // The loading dialog shows first; an exception while building the request becomes a toast,
        // and showToastOnUi also dismisses the loading dialog.
        showLoadingDialog(0, true);
        try {
            submitHomework(buildAnswerMap(qs));
        } catch (PictureNotUploadException e) {
            showToastOnUi(getString(R.string.submit_picture_not_uplaod));
        } catch (Exception e) {
            showToastOnUi(getString(R.string.submit_failed));
        }
    }

    private HashMap<String, Object> buildAnswerMap(List<Question> qs) {
        // Groups questions by type, keeping list order within each type.
        Map<String, List<Question>> type2Questions = new HashMap<>();
        for (Question q : qs) {
            String type = q.type;
            List<Question> typeQuestions = type2Questions.get(type);
            if (typeQuestions == null) {
                typeQuestions = new ArrayList<>();
                type2Questions.put(type, typeQuestions);
            }
            typeQuestions.add(q);
        }

        // 组装map.
        final HashMap<String, Object> request = new HashMap<>();
        request.put("action", "task_save_result");
        // spendtime is whole seconds and is left out when elapsedTime is negative.
        if (elapsedTime >= 0)
            request.put("spendtime", elapsedTime / 1000);
        request.put("taskid", taskId + "");

        // The answer JSON nests type, then question id, then time and result. For example, choice
        // questions 11 and 12 and a type "3" question 20 give
        // {"choice":{"11":{..},"12":{..}},"3":{"20":{..}}}. A repeated id within one type keeps
        // the last entry.
        HashMap<String, Object> finalAnswerMap = new HashMap<>();
        for (String type : type2Questions.keySet()) {
            List<Question> questions = type2Questions.get(type);
            HashMap<String, Object> typeAnswer = new HashMap<>();
            for (Question q : questions) {
                HashMap<String, Object> qAnswer = new HashMap<>();
                qAnswer.put("time", q.spendTime());
                qAnswer.put("result", q.collectResult());
                typeAnswer.put(q.id + "", qAnswer);
            }
            finalAnswerMap.put(type, typeAnswer);
        }
        request.put("answer", new Gson().toJson(finalAnswerMap));
        return request;
    }

    /**
     * 不在主线程直接调用此方法即可
     */
    private void showToastOnUi(final String text) {
        // Each toast sent through here also closes the loading dialog.
        runOnUiThread(() -> {
            ToastUtils.showToast(getApplicationContext(), text);
            dismissLoading();
        });
    }

    private void checkPicturesUploaded(List<Question> questions) {
        // Stops at the first question with pictures still pending; questions before it have
        // already had checkNoAnswerSubjectSubQuestion run.
        for (Question question : questions) {
            if (!question.allPicUploaded()) {
                throw new PictureNotUploadException();
            }
            question.checkNoAnswerSubjectSubQuestion();
        }
    }

    private void showModifyDialog(final boolean allRight) {

        int message = allRight ? R.string.modify_right : R.string.modify_wrong;
        int confirmText = allRight ? R.string.confirm : R.string.modify_continue;

        // When all are right, both buttons submit the corrections. Otherwise the confirm button
        // refreshes for another attempt and the cancel button closes the screen.
        Runnable confirmAction = () -> {
            if (allRight)
                modifyErrorQuestions();
            else
                viewModel.refresh();
        };
        Runnable cancelAction = () -> {
            if (allRight)
                modifyErrorQuestions();
            else
                finish();
        };
        showChoiceDialog(getString(message), confirmAction, cancelAction, R.string.modify_notice, R.string.modify_other, confirmText);
    }

    /**
     * 提示后将任务标记为完成，1秒后关闭界面
     */
    private void finishWithToast(String toast) {
        timerHandler.removeMessages(0);
        ToastUtils.showToast(getApplicationContext(), toast);
        taskInfo.finished = true;
        // pflag is set to Integer.MIN_VALUE and the updated taskInfo is handed to openTask before
        // this screen closes one second later.
        taskInfo.pflag = Integer.MIN_VALUE;
        HomeworkUtils.openTask(this, taskInfo);
        timerHandler.postDelayed(DoingHomeWorkActivity.this::finish, 1000);
    }

    @NonNull
    private InputAnswerDialog createPhotoDialog() {
        InputAnswerDialog photoDialog = new InputAnswerDialog();
        photoDialog.attach(this, getSupportFragmentManager());
        return photoDialog;
    }

    private void showErrorLibDialog() {
        // With showAll, the unfinished count picks which dialog appears, and both dialogs continue
        // to modifyErrorQuestions. Without it, only the first question decides the outcome.
        if (showAll) {
            final int unfinishedCount = getUnfinishedCount();
            if (unfinishedCount > 0) {
                UnfinishDialog unfinishDialog = new UnfinishDialog();
                unfinishDialog.init(this, getSupportFragmentManager(), DoingHomeWorkActivity.this::modifyErrorQuestions, unfinishedCount);
                unfinishDialog.showDialog();
            } else {
                FinishConfirmDialog finishConfirmDialog = new FinishConfirmDialog();
                finishConfirmDialog.init(this, getSupportFragmentManager(), DoingHomeWorkActivity.this::modifyErrorQuestions);
                finishConfirmDialog.showDialog();
            }
        } else {
            final boolean allRight = questions.get(0).isAllSubQuestionRight();
            showModifyDialog(allRight);
        }
    }

    private void modifyErrorQuestions() {
        // 将所有作对的题目组装提交.
        List<Question> answeredQuestions = viewModel.getAnsweredQuestions();
        // Only fully right questions are reported as corrected.
        List<Question> rightQuestions = new ArrayList<>();
        for (Question question : answeredQuestions) {
            if (question.isAllSubQuestionRight()) {
                rightQuestions.add(question);
            }
        }
        ModifyErrorQuestionInput input = new ModifyErrorQuestionInput();
        input.subjectid = SubjectManager.getInstance().getCurrentSubjectId();
        final List<OneItem> qs = new ArrayList<>();
        for (Question question : rightQuestions) {
            OneItem item = new OneItem();
            // "choice" maps to 1; any other type is parsed as an integer, so a non-numeric type
            // throws NumberFormatException.
            item.t = "choice".equals(question.type) ? 1 : Integer.valueOf(question.type);
            item.i = question.id;
            qs.add(item);
        }

        // On success the correction detail opens only with showAll, and the screen closes either
        // way. UNCORRECT_COUNT is the total minus the right ones; for example, 10 questions with 7
        // right give 3. A failure shows a toast and stays on this screen.
        HomeworkUtils.submitErrorQuestions(SubjectManager.getInstance().getCurrentSubjectId(), gradeId, questionCount, qs,
                studentFailedQuestionOutput -> {
                    Intent intent = new Intent(DoingHomeWorkActivity.this, CorrectDetailActivity.class);
                    intent.putExtra("CORRECT_OUTPUT", studentFailedQuestionOutput);
                    intent.putExtra("COUNT", questionCount);
                    intent.putExtra("UNCORRECT_COUNT", questionCount - qs.size());
                    intent.putExtra("TASK_INFO", taskInfo);
                    Observable.fromIterable(viewModel.getAnsweredQuestions()).toList().subscribe(homeworkQuestions -> {
                        if (showAll) {
                            intent.putExtra("FORWARD_DATA", new HomeworkDetailProvider(homeworkQuestions));
                            startActivity(intent);
                        }
                        finish();
                    });

                }, throwable -> ToastUtils.showToast(getHostActivity(), R.string.modify_fail));
    }

    private void sendRefreshBroadcast() {
        // 提交成功后发送刷新错题的广播
        Intent intent = new Intent();
        intent.setAction("refresh_the_error_questions");
        List<Question> answeredQuestions = viewModel.getAnsweredQuestions();
        // Type, id and taskid come from the first answered question only, with the same "choice"
        // to 1 mapping.
        intent.putExtra("type", "choice".equals(answeredQuestions.get(0).type) ? 1 : Integer.valueOf(answeredQuestions.get(0).type));
        intent.putExtra("qid", answeredQuestions.get(0).id);
        intent.putExtra("taskid", taskId);
        sendBroadcast(intent);
    }

    private void updateQuestionHeader() {
        Question question = viewModel.getCurrentQuestion();
        if (question != null) {
            QuestionPosition questionPosition = viewModel.getPositionLive().getValue();
            int mainIndex = questionPosition.getMainIndex();
            // Choice questions are named single or multiple choice from their first sub-question;
            // other types take the name from the login's questionType.
            if (question.type.equals("choice")) {
                SubQuestion q = question.mSubQuestions.get(0);
                questionNameView.setText(getString(q.isSingleChoice() ? R.string.single_choice : R.string.multi_choice));
            } else {
                questionNameView.setText(questionType.getName(question.type));
            }
            // The indicator is 1-based; main index 0 of 5 shows "1/5".
            indicatorView.setText((mainIndex + 1) + "/" + questionCount);
        }
    }

    private void submitWithConfirm() {
        int unfinishedCount = getUnfinishedCount();

        String notice;
        // The warning includes the unfinished count. After confirmation, share lessons go to
        // detail, book tasks save book results, and everything else is uploaded.
        if (unfinishedCount > 0) {
            notice = getString(R.string.notice_have_no_answer_item, unfinishedCount);
        } else {
            notice = getString(R.string.notice_confirm_submit);
        }
        showConfirmDialog(notice, () -> {
            if (taskInfo.isShareLesson()) {
                goToDetail();
            } else if (taskInfo.isBook()) {
                submitBookResult();
            } else {
                submitQuestions(viewModel.getAnsweredQuestions());
            }
        });
    }

    /**
     * 获取未完成题目的个数
     *
     * @return 个数
     */
    private int getUnfinishedCount() {
        List<Question> answeredQuestions = viewModel.getAnsweredQuestions();
        int finishedCount = 0;
        for (Question answeredQuestion : answeredQuestions) {
            // Counts questions whose sub-questions are all answered and subtracts that from
            // questionCount. Questions counted in questionCount but not in the list therefore
            // count as unfinished; for example, a count of 10, a list of 8 and 6 complete give 4.
            finishedCount = answeredQuestion.getUnFinishedSubQuestionCount() == 0 ? finishedCount + 1 : finishedCount;
        }
        return questionCount - finishedCount;
    }

    private void confirmExit() {
        showConfirmDialog(getString(R.string.confirm_to_exit_doinghomework), () -> {
            // The timer is stopped before finishing so no tick runs during teardown.
            timerHandler.removeMessages(0);
            finish();
        });
    }

    /**
     * 检查图片已上传后进入作业详情界面
     */

    private void goToDetail() {
        List<Question> questions = viewModel.getAnsweredQuestions();
        // A pending picture shows a toast and returns here, before the timer stops or any
        // navigation happens.
        try {
            checkPicturesUploaded(questions);
        } catch (PictureNotUploadException e) {
            showToastOnUi(getString(R.string.submit_picture_not_uplaod));
            return;
        }
        // Spend time is truncated to whole seconds, and the timer stops only once the pictures
        // pass the check.
        HomeworkDetailProvider provider = new HomeworkDetailProvider(questions);
        provider.setSpendTime((int) (elapsedTime / 1000));
        timerHandler.removeMessages(0);
        Intent intent = new Intent(DoingHomeWorkActivity.this, HomewrokDetailActivity.class);
        intent.putExtra("TASK_INFO", taskInfo);
        intent.putExtra("FORWARD_DATA", provider);
        startActivity(intent);
        finish();
    }

    /**
     * 进入一本通详情界面
     */
    private void goToBookDetail() {
        Log.i("====_DoingHome", "go2BookDetail: ");
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("TASK_INFO", taskInfo);
        intent.putExtra("HOMEWORK", homework);
        // The ids are collected synchronously so the extra is filled before the activity starts.
        intent.putExtra("QUESTION_IDS", (ArrayList) Observable.fromIterable(viewModel.getAnsweredQuestions())
                .map(question -> question.id)
                .toList(ArrayList::new)
                .blockingGet());
        startActivity(intent);
        finish();
    }

    private void pickImages() {
        List<PicAndVoiceItem> images = viewModel.getCurrentProcess();
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 5);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 50000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        ArrayList<String> selectedlist = new ArrayList<>();
        // Pre-selects the local paths of the current process images, so the selector returns the
        // full set and not only the additions; the result arrives in onActivityResult under code
        // 101.
        if (images != null && images != null) {
            for (PicAndVoiceItem picAndVoiceItem : images) {
                selectedlist.add(picAndVoiceItem.local);
            }
        }

        // start the selector
        if (selectedlist != null) {
            intent.putStringArrayListExtra("selector_initial_selected_list", selectedlist);
        }
        startActivityForResult(intent, 101);
    }

    private void submitByType() {
        // The checks run in order, so an error-library task takes that path even if another flag
        // also matches.
        if (taskInfo.isErrorLib()) {
            showErrorLibDialog();
        } else if (taskInfo.isSimilarLib() || taskInfo.isTopic()) {
            goToDetail();
        } else if (taskInfo.isErrorQuestionList()) {
            submitErrorQuestion();
        } else {
            submitWithConfirm();
        }
    }

    private void submitErrorQuestion() {
        List<Question> questions = viewModel.getAnsweredQuestions();
        // Only the first question is checked. A wrong answer offers another try; a right one is
        // reported as corrected with the value 1, then triggers the refresh broadcast and the
        // all-right dialog.
        final boolean allRight = questions.get(0).isAllSubQuestionRight();

        if (!allRight) {
            showModifyDialog(false);
            return;
        }

        TaskLessonCorrectResultInput input = new TaskLessonCorrectResultInput(taskInfo.tasktype);
        Question q = questions.get(0);
        input.subjectid = q.subjectId;
        input.taskid = taskId;
        input.put(q.type, "" + q.id, 1);

        ApiProvider.getTaskApi().taskLessonCorrectResult(input.toMap()).subscribe(ResponseObserver.subscribe(o -> {
            sendRefreshBroadcast();
            showModifyDialog(true);
        }));
    }

    private void handleBack() {
        // With nothing answered the screen closes at once; otherwise the exit must be confirmed.
        if (AppUtils.isEmpty(viewModel.getAnsweredQuestions()))
            finish();
        else
            confirmExit();
    }

}
