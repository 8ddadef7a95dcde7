/*
 * initViews reads the homework, task info, chosen question ids and success count from the
 * launching intent and condenses them into a BookDetailInfo summary. If every chosen question is
 * fully right and the task's args list does not yet hold that difficulty level, it grants integral
 * points and adds the level to args. loadData then binds the title-bar views and shows either the
 * success or the fail fragment, passing the summary as "BOOK_DETAIL". showDetailFragment reads
 * detailInfo, which only initViews builds, so initViews must run first. The knowledge button opens
 * a full-screen popup with the task's knowledge description.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;

import io.reactivex.Observable;
import io.reactivex.observables.ConnectableObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 知识卡详情  答题情况
 */

public class BookDetailActivity extends BaseActivity {

    private FrameLayout container;
    private TextView knowledgeButton;
    private TextView titleView;
    private TextView quitButton;

    private TaskInfo taskInfo;
    private Homework2 homework;
    private ArrayList<Long> questionIds;
    /**
     * Built once in initViews and shared with the result fragment through its arguments.
     */
    private BookDetailInfo detailInfo;
    private int successCount;
    private PopupWindow knowledgePopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        knowledgeButton = findViewById(R.id.tv_know);
        titleView = findViewById(R.id.tv_title);
        quitButton = findViewById(R.id.tv_quit);
        container = findViewById(R.id.container);
        quitButton.setOnClickListener(v -> finish());
        knowledgeButton.setOnClickListener(v -> {
            showKnowledgeCard();
        });

        showDetailFragment();
    }

    private void showKnowledgeCard() {
        // The popup is built on the first tap and reused afterwards, so its text is the
        // knowledgedesc read at that first tap.
        if (knowledgePopup != null) {
            AppUtils.showPopupAtLocation(knowledgePopup, titleView, 0, 0);
        } else {
            View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.student_lessonwork_pop_knowledge_card, null);
            // -1 is MATCH_PARENT, so the popup covers the whole window in both directions.
            knowledgePopup = new PopupWindow(popView, -1, -1);
            knowledgePopup.setFocusable(true);
            knowledgePopup.setOutsideTouchable(true);
            // A black fill with alpha 0x0B out of 0xFF, so the screen behind is dimmed only
            // slightly.
            ColorDrawable colorDrawable = new ColorDrawable(0x0B000000);
            knowledgePopup.setBackgroundDrawable(colorDrawable);
            knowledgePopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            // Y is measured from the top of popView. If the card's bottom is at 400, a release at
            // y 650 dismisses the popup and a release at 300 does not. Returning true consumes
            // every touch.
            popView.setOnTouchListener((v, event) -> {
                int height = popView.findViewById(R.id.knowledge_card).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        knowledgePopup.dismiss();
                    }
                }
                return true;
            });
            AppUtils.setFormulaText((TextView) popView.findViewById(R.id.knowledge_card), taskInfo.knowledgedesc);
            AppUtils.showPopupAtLocation(knowledgePopup, titleView, 0, 0);
        }

    }

    private void showDetailFragment() {
        Bundle data = new Bundle();
        data.putSerializable("BOOK_DETAIL", detailInfo);
        Fragment fragment;
        if (detailInfo.allRight) {
            fragment = new BookDetailSuccessFragment();
        } else {
            fragment = new BookDetailFailFragment();
        }
        fragment.setArguments(data);
        showFragment(fragment);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        homework = (Homework2) intent.getSerializableExtra("HOMEWORK");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        questionIds = (ArrayList<Long>) intent.getSerializableExtra("QUESTION_IDS");
        successCount = intent.getIntExtra("SUCCESS_COUNT", 0);

        detailInfo = new BookDetailInfo();
        detailInfo.mHomework2 = homework;
        detailInfo.mTaskInfo = taskInfo;
        detailInfo.mSuccessCount = successCount;

        // Each id needs a question with an equal id in the homework. Otherwise map returns null,
        // which RxJava 2 turns into an error that the blocking calls below rethrow.
        ConnectableObservable<Question> selectQuestions = Observable
                .fromIterable(questionIds)
                .map(questionId -> {
                    for (Question question : homework.getQuestions()) {
                        if (questionId.equals(question.id)) {
                            return question;
                        }
                    }

                    return null;
                }).replay();

        // connect must come before the blocking calls. Without a subscriber source, a replay
        // observable emits nothing, and each blockingGet would wait forever.
        selectQuestions.connect();

        // Starts from true and ANDs every question's result. For three questions where only the
        // second is wrong, true & true & false & true gives false. An empty id list gives true.
        detailInfo.allRight = selectQuestions.reduce(true, (allRight, question) -> allRight & question.allRight()).blockingGet();

        detailInfo.mSelectQuestions = selectQuestions.<ArrayList<Question>>toList(ArrayList::new).blockingGet();
        // The level comes from the first chosen question only. With no questions, blockingFirst
        // throws, so at least one id is required.
        detailInfo.level = selectQuestions.take(1).map(question -> question.level).blockingFirst();
        // Counts the fully right questions, for example 3 when 3 of 5 pass allRight().
        detailInfo.rightCount = (int) selectQuestions.filter(Question::allRight).count().blockingGet().longValue();

        List<Integer> args = (List<Integer>) taskInfo.args;
        // The level is added to args right after the grant. A later check on the same list
        // therefore skips a second grant for that level.
        if (detailInfo.allRight && !args.contains(detailInfo.level)) {

            IntegralService.getInstance().grantIntegral(IntegralService.integralRule206);

            args.add(detailInfo.level);
        }

    }

    /**
     * Serializable summary that the result fragments receive as "BOOK_DETAIL", and that
     * BookQuestionListActivity reads back from its intent.
     */
    public static class BookDetailInfo implements Serializable {
        /**
         * 全部正确
         */
        public Boolean allRight;
        /**
         * 难度等级
         */
        public Integer level;
        /**
         * Copied from the SUCCESS_COUNT extra, which is 0 when missing.
         */
        public Integer mSuccessCount;
        /**
         * 作业信息
         */
        public Homework2 mHomework2;
        /**
         * 任务信息
         */
        public TaskInfo mTaskInfo;
        /**
         * 答对题数
         */
        public Integer rightCount;
        /**
         * 选中题目
         */
        public ArrayList<Question> mSelectQuestions;
    }
}
