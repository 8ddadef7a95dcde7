/*
 * Shows one task with two tabs that swap fragments in the container: the left tab shows a
 * TaskFragment with the task's details, and the right tab shows an answer view. Both fragments get
 * the same argument bundle, which holds the TaskInfo and the TaskDetailInfoOutput read from the
 * intent, so taskInfo must already be set by readIntentExtras when initViews and initTitleBar run.
 * The answer fragment is a PaperFragment when result_from is "paper" and an AnswerFragment
 * otherwise. The active tab is raised and marked activated, and the other tab is lowered.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.AnswerFragment;
import edu.evbetra.student.fragment.PaperFragment;
import edu.evbetra.student.fragment.TaskFragment;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;

public class TaskDetailActivity extends BaseActivity2 {

    private TaskInfo taskInfo;
    TextView tabLeft;
    TextView tabRight;

    AnswerFragment answerFragment;
    TaskFragment detailFragment;

    private TaskDetailInfoOutput detailInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    protected void initViews() {
        // The fragments must exist before the tab listeners and the first showFragment use them;
        // the details tab starts out active.
        initFragments();
        initTabs();
        showFragment(detailFragment);
        updateTabState(tabLeft, tabRight);
    }

    private void initFragments() {
        detailFragment = new TaskFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("TASK_INFO", taskInfo);
        arguments.putSerializable("FORWARD_DATA", detailInfo);
        detailFragment.setArguments(arguments);

        // Reuses the details fragment's bundle rather than building a new one.
        answerFragment = TextUtils.equals(taskInfo.result_from, "paper") ? new PaperFragment() : new AnswerFragment();
        answerFragment.setArguments(arguments);
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds, so each tab switch shows the
        // stored instance in place of the other one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    private void initTabs() {
        tabLeft = (TextView) findViewById(R.id.tv_left);
        tabRight = (TextView) findViewById(R.id.tv_right);
        // Shifts the tabs one dp toward each other (left by +1dp, right by -1dp), so their edges
        // overlap.
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        tabLeft.setTranslationX(dimensionPixelOffset * 1.0f);
        tabRight.setTranslationX(dimensionPixelOffset * -1.0f);

        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(tabLeft, tabRight);
                showFragment(detailFragment);
            }
        });

        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(tabRight, tabLeft);
                showFragment(answerFragment);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(taskInfo.name);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        // The detail output is passed under the "subject" key.
        detailInfo = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
    }

    private void updateTabState(View activeView, View deactivateView) {
        // The higher elevation draws the active tab above the overlapping inactive one.
        ViewCompat.setElevation(activeView, 100.0f);
        ViewCompat.setElevation(deactivateView, 0.0f);
        ViewCompat.setActivated(activeView, true);
        ViewCompat.setActivated(deactivateView, false);
    }
}
