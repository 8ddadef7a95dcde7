/*
 * Hosts a finished task's detail: initViews reads the TaskInfo and TaskDetailInfoOutput from the
 * intent, and loadData passes both to a single fragment chosen by the task's source.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;

public class TaskDetailActivity extends BaseActivity {

    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetail;

    private BaseHomeworkDetailFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_task_detail;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        Bundle data = new Bundle();
        data.putSerializable("TASK_INFO", taskInfo);
        data.putSerializable("FORWARD_DATA", taskDetail);

        // Only a result_from equal to "paper" picks the paper fragment; any other value, null
        // included, gets the homework fragment.
        currentFragment = TextUtils.equals(taskInfo.result_from, "paper") ? new PaperFinishDetailFragment() : new HomeworkFinishDetailFragment();

        currentFragment.setArguments(data);
        showFragment(currentFragment);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        // The detail arrives under the extra "subject" but is handed on to the fragment as
        // "FORWARD_DATA".
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
    }
}
