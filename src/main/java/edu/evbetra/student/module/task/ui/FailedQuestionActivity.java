/*
 * Shows a student's wrong questions for one task and reports back how many of them were corrected.
 * loadData builds the list adapter first, then registers a broadcast receiver, then fetches the
 * questions; the receiver and the response handler both use that adapter. Tapping a question opens
 * an explanation video or a one-question answer screen, and the position saved in taskInfo.pflag
 * lets the receiver remove the question that was corrected. Each successful removal adds to
 * correctedCount, which goes back to the caller as CORRECTED_NUMBER when the back button is
 * pressed or when the list becomes empty.
 */
package edu.evbetra.student.module.task.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.input.TaskFailedQuestionInput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.adapter.FailedQuestionAdapter;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.student.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题集列表
 */
public class FailedQuestionActivity extends BaseActivity implements FailedQuestionAdapter.FailedQuestionListener {
    private RecyclerView recyclerView;
    private FailedQuestionAdapter questionAdapter;//错题集adapter
    private BroadcastReceiver refreshReceiver;
    /**
     * Read from the TASK_INFO extra and passed on to both child screens; later code changes its
     * subjectId, pflag and error-question list.
     */
    private TaskInfo taskInfo;              //用于跳转逐题答题activity的taskinfo
    private TaskDetailInfoOutput taskDetail;
    private VoicePlayer playbackHelper;            //语音播放的帮助类
    /**
     * Reset to 0 in initViews and raised only when the adapter really removes a question, so
     * duplicate broadcasts for the same question are not counted twice.
     */
    public int correctedCount;//已订正的题目数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_failed_question;
    }

    /**
     * 查看题目解析视频
     */
    @Override
    public void onVideoClick(int position, Question question) {
        // The request code 10000 is the only one onActivityResult handles itself.
        Intent intent = new Intent(this, VideoExplanationActivity.class);
        intent.putExtra("FORWARD_DATA", question);
        intent.putExtra("TASK_INFO", taskInfo);
        startActivityForResult(intent, 10000);
    }

    /**
     * 播放语音
     */
    @Override
    public void onPlayListen(View v, String url) {
        if (null != playbackHelper) {
            playbackHelper.bindVideoItem(v, url, -1);
        }
    }

    /**
     * 订正错题
     */
    @Override
    public void onCorrectClick(int position, Question question) {
        // Wraps the single question in a Homework2, so the answer screen gets homework that holds
        // just this question.
        List<Question> questionList = new ArrayList<>();
        for (SubQuestion subQuestion : question.mSubQuestions) {
            // Changes the Question object the adapter holds, so the flag stays cleared if the same
            // question is opened again.
            subQuestion.setRequireProcess(false);
        }
        questionList.add(question);
        Homework2 homework2 = new Homework2();
        homework2.setQuestions(questionList);
        Intent intent = new Intent(this, DoingHomeWorkActivity.class);
        taskInfo.setErrorQuestionList();
        // Saves the question's list position so the refresh receiver can find it later; indexOf
        // gives -1 if the question is no longer in the list.
        taskInfo.pflag = questionAdapter.getItems().indexOf(question);
        intent.putExtra("FORWARD_DATA", homework2);
        intent.putExtra("TASK_INFO", taskInfo);
        startActivity(intent);
    }
    private void finishWithCorrectedCount(int correctedCount){
        // Reuses the launching intent as the result, so the caller gets back the extras it sent
        // plus CORRECTED_NUMBER.
        Intent intent = getIntent();
        intent.putExtra("CORRECTED_NUMBER",correctedCount);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finishWithCorrectedCount(correctedCount);
            }
        });
        TextView tvTitle = ((TextView) findViewById(R.id.student_title_content));
        tvTitle.setText(getString(R.string.failed_question_list));
    }

    @Override
    protected void loadData() {
        // The adapter has to exist before the receiver or the network response can use it.
        initRecyclerView();
        registerRefreshReceiver();
        loadFailedQuestions();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        if (playbackHelper == null) {
            playbackHelper = new VoicePlayer();
        }
        correctedCount=0;
    }

    /**
     * 显示错题集列表
     */
    public void loadFailedQuestions() {
        TaskFailedQuestionInput input = new TaskFailedQuestionInput();
        input.taskid = taskInfo.taskid;
        ResponseObserver<TaskDetailInfoOutput> observer = new ResponseObserver.Builder<TaskDetailInfoOutput>(this, false).setSuccessCallback(new ResponseObserver.SuccessCallback<TaskDetailInfoOutput>() {
            @Override
            public void accept(final TaskDetailInfoOutput response) {
                // Hands the result to the main thread, because onTaskDetailLoaded changes the
                // RecyclerView adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTaskDetailLoaded(response);
                    }
                });

            }
        }).build();
        ApiProvider.getTaskApi().getOneStudentOneTaskFailedQuestionInfo(input.toMap()).subscribe(observer);
    }

    /**
     * 接受任务详情请求后的处理
     *
     */
    private void onTaskDetailLoaded(TaskDetailInfoOutput response) {
        // Replaces the whole list with the converted questions, stores the view and try rights in
        // the shared MemberManager, and copies subject_id so later child screens receive it in
        // taskInfo.
        Homework2 homework2 = response.convert();
        questionAdapter.setItems(homework2.getQuestions());
        MemberManager.getInstance().setPrivileges(response.couldview, response.couldtry);
        taskInfo.subjectId = response.subject_id;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_question);

        //list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration(this);
        divider.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_dp_10));
        recyclerView.addItemDecoration(divider);

        // Starts with no items; the list fills once loadFailedQuestions gets its response.
        questionAdapter = new FailedQuestionAdapter(null);
        questionAdapter.setListener(this);
        recyclerView.setAdapter(questionAdapter);
    }

    private void registerRefreshReceiver() {
        // The null check keeps the receiver from being registered twice for this activity.
        if (refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("refresh_the_error_questions".equals(intent.getAction())) {
                        // If the broadcast carries no qid, 0 is used.
                        long qid = intent.getLongExtra("qid", 0);
                        // The position saved in onCorrectClick; for example, correcting the third
                        // row sets pflag to 2, and the adapter is asked to remove item 2 with the
                        // given qid.
                        int previousPress = (int) taskInfo.pflag;
                        if (playbackHelper != null) {
                            playbackHelper.stop();
                        }
                        if(questionAdapter.removeById(previousPress, qid)){
                            correctedCount++;
                        }
                        List<Question> items = questionAdapter.getItems();
                        // After the last question is removed, the screen closes and returns the
                        // count without waiting for the user.
                        if (items.size()==0){
                            finishWithCorrectedCount(correctedCount);
                        }
                    }
                }
            };
            registerReceiver(refreshReceiver,
                    new IntentFilter("refresh_the_error_questions"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            boolean statusChanged = data.getBooleanExtra("STATUS_CHANGED",false);
            if (statusChanged) {
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in loadData and unregistered here.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        if (playbackHelper != null) {
            playbackHelper.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playbackHelper != null) {
            playbackHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackHelper != null) {
            playbackHelper.resume();
        }
    }

}
