/*
 * Menu screen whose five clickable entries each start a different activity. initData and initView
 * do nothing, and initListener wires all five views to the single onClick switch.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.view.View;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;

/**
 * @brief:学生知识库页面
 */
public class StudentKnowledgeBaseActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_knowledge_base;
    }

    @Override
    protected void initView() {}

    /**
     * These ids must exist in the student_activity_knowledge_base layout, because the listener is
     * set directly on the findViewById result.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.student_yj_lesson).setOnClickListener(this);
        findViewById(R.id.week_point).setOnClickListener(this);
        findViewById(R.id.error_question).setOnClickListener(this);
        findViewById(R.id.share_lesson).setOnClickListener(this);
        findViewById(R.id.sp_task).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each entry's view id to its target activity, with no extras passed; ids not listed
        // here do nothing.
        switch (v.getId()){
            case R.id.student_yj_lesson:
                startActivity(new Intent(this, StudentPracticeActivity.class));
                break;
            case R.id.week_point:
                startActivity(new Intent(this, StuSubWeekPointListActivity.class ));
                break;
            case R.id.error_question:
                startActivity(new Intent(this, StudentSubErrorQueListActivity.class));
                break;
            case R.id.share_lesson:
                startActivity(new Intent(this, LessonShareActivity.class));
                break;
            case R.id.sp_task:
                startActivity(new Intent(this, TopicMainActivity.class));
                break;
        }
    }

}
