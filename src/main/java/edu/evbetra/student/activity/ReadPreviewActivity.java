/*
 * Shows a reading task's details before the student starts: name, knowledge-point name, read
 * count, description and suggested time, all taken from the "subject" extra. initIntentData must
 * run before initViews, which reads taskDetailInfo.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.util.JsonUtils;

import java.util.Map;

public class ReadPreviewActivity extends BaseActivity2 {

    TaskInfo taskInfo;
    TaskDetailInfoOutput taskDetail;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_preview;
    }

    @Override
    protected void initViews() {
        // resource_knowledge_desc is a JSON object whose "name" and "read_count" entries are shown
        // as their toString() values.
        Map map = JsonUtils.fromJson(taskDetailInfo.resource_knowledge_desc, Map.class);
        ((TextView) findViewById(R.id.tv_homework_name)).setText(taskDetailInfo.resource_name);
        ((TextView) findViewById(R.id.tv_ky)).setText(map.get("name").toString());
        ((TextView) findViewById(R.id.tv_count)).setText(map.get("read_count").toString());
        ((TextView) findViewById(R.id.tv_desc)).setText(taskDetailInfo.description);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.time_minute,
                taskDetailInfo.suggestspendtime));
        // The action button is handled by HomeworkClickListener, which receives this activity.
        findViewById(R.id.bt_homework).setOnClickListener(new HomeworkClickListener(this));
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new PreviewBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
    }

    @Override
    protected void initIntentData() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        // The "subject" extra is required; a missing one fails here.
        taskDetailInfo = taskDetail.task_detail_info;
    }
}
