/*
 * Hands a homework task and its fetched detail to subclasses. parseArguments reads both from the
 * bundle it receives, keeps the nested task detail and a HomeworkDetailProvider built over the
 * same output, and openFailedQuestions starts the failed-question screen with both objects
 * attached.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.os.Bundle;

import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.utils.HomeworkDetailProvider;

public abstract class BaseHomeworkDetailFragment extends BaseFragment {

    protected HomeworkDetailProvider detailProvider;
    protected TaskInfo taskInfo;
    protected TaskDetailInfoOutput detailOutput;
    protected TaskDetailInfoOutput.TaskDetailInfo taskDetail;

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        taskInfo = (TaskInfo) savedInstanceState.get("TASK_INFO");
        // FORWARD_DATA must be present, because the next line reads task_detail_info from it
        // straight away.
        detailOutput = (TaskDetailInfoOutput) savedInstanceState.get("FORWARD_DATA");
        taskDetail = detailOutput.task_detail_info;
        detailProvider = new HomeworkDetailProvider(detailOutput);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
    }

    protected void openFailedQuestions() {
        Intent it = new Intent(getActivity(), FailedQuestionActivity.class);
        it.putExtra("subject", detailOutput);
        it.putExtra("TASK_INFO", taskInfo);
        startActivity(it);
    }
}
