/*
 * Lists a task's wrongly answered questions and lets the student open a video explanation, redo a
 * single question, or hear text read aloud. readIntent takes the TaskInfo whose task id
 * loadQuestions sends. initViews builds the list, registers a receiver and fetches the questions;
 * the reply fills the adapter and copies permission fields onto TaskInfo. A
 * "refresh_the_error_questions" broadcast reloads the list, and an OK result from the video screen
 * can set couldview. The speech player follows the activity lifecycle: it is paused, resumed and
 * released with the activity.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.QuestionAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Homework2;
import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.input.TaskFailedQuestionInput;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.utils.AnswerSessionTracker;
import edu.evbetra.student.utils.ApiSubscriber;
import edu.evbetra.student.utils.HttpOnNextListener;
import edu.evbetra.student.view.CollectionItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 错题明细
 */
public class FailedQuestionActivity extends BaseActivity2 implements QuestionAdapter.QuestionActionListener {
    private TaskDetailInfoOutput subjectDetail;
    TaskInfo taskInfo;

    public int correctedCount;

    private RecyclerView questionList;
    QuestionAdapter questionAdapter;
    private BroadcastReceiver refreshReceiver;

    /**
     * Created once in readIntent and shared by every onTextSelected call; it is paused, resumed
     * and released with the activity.
     */
    AnswerSessionTracker voicePlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_failed_question;
    }

    @Override
    protected void initViews() {
        initRecyclerView();
        registerRefreshReceiver();
        // Requires taskInfo from readIntent, since loadQuestions reads taskInfo.taskid.
        loadQuestions();
    }

    private void initRecyclerView() {
        questionList = (RecyclerView) findViewById(R.id.rv_question);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.addItemDecoration(new CollectionItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Starts with no data; applyTaskDetail fills it once the request returns.
        questionAdapter = new QuestionAdapter(null);
        questionAdapter.setListener(this);
        questionList.setAdapter(questionAdapter);
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.failed_question_list));
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        subjectDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");

        if (voicePlayer == null) {
            voicePlayer = new AnswerSessionTracker();
        }
        correctedCount = 0;
    }

    /**
     * 查看视频讲解
     */
    @Override
    public void openVideoExplanation(int eq, Question question) {
        Intent intent = new Intent(this, VideoExplanationActivity.class);
        intent.putExtra("FORWARD_DATA", question);
        intent.putExtra("TASK_INFO", taskInfo);
        // Request code 10000 is matched in onActivityResult to pick up the explanation screen's
        // STATUS_CHANGED flag.
        startActivityForResult(intent, 10000);
    }

    /**
     * 在线订正 （重做题目）
     */
    @Override
    public void openRedoHomework(int eq, Question question) {
        // Wraps the single question in a one-item Homework2, the form DoingHomeWorkActivity
        // receives as FORWARD_DATA.
        List<Question> questions = new ArrayList<Question>();
        questions.add(question);
        Homework2 homework = new Homework2();
        homework.setQuestions(questions);

        Intent intent = new Intent(this, DoingHomeWorkActivity.class);
        taskInfo.setErrorQuestionList();
        // pflag carries the question's position in the adapter list, for example 2 for the third
        // row; indexOf gives -1 if the question is not in the current data.
        taskInfo.pflag = questionAdapter.getData().indexOf(question);
        intent.putExtra("FORWARD_DATA", homework);
        intent.putExtra("TASK_INFO", taskInfo);
        startActivity(intent);
    }

    /**
     * 听讲解
     */
    @Override
    public void onTextSelected(View view, String text) {
        if (voicePlayer != null) {
            voicePlayer.play(view, text, -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initViews; unregistering it here stops broadcasts from
        // reaching the destroyed activity.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    private void registerRefreshReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadQuestions();
                }
            };
            registerReceiver(refreshReceiver, new IntentFilter("refresh_the_error_questions"));
        }
    }

    final void finishWithCorrected(int count) {
        // Reuses the launching intent as the result, so the caller gets its original extras back
        // plus CORRECTED_NUMBER.
        Intent data = getIntent();
        data.putExtra("CORRECTED_NUMBER", count);
        setResult(RESULT_OK, data);
        finish();
    }

    public void loadQuestions() {
        TaskFailedQuestionInput input = new TaskFailedQuestionInput();
        // Only the task id is sent. This runs at start and on every refresh broadcast, and each
        // reply goes through applyTaskDetail.
        input.taskid = taskInfo.taskid;

        ApiSubscriber<TaskDetailInfoOutput> subscriber = new ApiSubscriber.
                ApiSubscriberBuilder<TaskDetailInfoOutput>(this, false).
                setListener(new HttpOnNextListener<TaskDetailInfoOutput>() {
                    @Override
                    public void onSuccess(TaskDetailInfoOutput result) {
                        applyTaskDetail(result);
                    }

                    @Override
                    public void onFailure(int status, String info) {
                        // A failure only shows the server's message; the list keeps whatever it
                        // already showed.
                        ToastUtils.show(getApplicationContext(), info);
                    }
                }).
                build();
        ApiClient.getInstance().getTaskFailedQuestions(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void applyTaskDetail(final TaskDetailInfoOutput output) {
        // convert turns the response into a Homework2 whose questions feed the adapter; couldview,
        // couldtry and the subject id are then copied onto taskInfo, so screens later opened with
        // TASK_INFO see them.
        Homework2 info = output.convert();
        questionAdapter.setData(info.getQuestions());
        taskInfo.couldview = output.couldview;
        taskInfo.couldtry = output.couldtry;
        taskInfo.subjectId = output.subject_id.intValue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (voicePlayer != null) {
            voicePlayer.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the video explanation request is handled here; everything else,
        // including a cancelled 10000 request, goes to the superclass.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            boolean changed = data.getBooleanExtra("STATUS_CHANGED", false);
            if (changed) {
                // A changed status sets couldview to 1 locally; otherwise the value is only
                // refreshed by the next loadQuestions.
                taskInfo.couldview = 1;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
