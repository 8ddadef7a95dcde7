/*
 * Shows a reading task's name, target count, description and suggested time before the task is
 * started. The start button opens ReadActivity with the same TASK_INFO and subject extras this
 * screen received.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.utils.JsonUtils;

import java.util.Map;

public class ReadPreviewActivity extends BaseActivity{
    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetailOutput;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_preview;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTxt = (TextView) findViewById(R.id.student_title_content);
        titleTxt.setText(R.string.homework_detail);
    }

    @Override
    protected void loadData() {
        // name and read_count come from the JSON in resource_knowledge_desc; a missing key gives
        // null, and calling toString on it throws.
        Map map = JsonUtils.fromJson(taskDetail.resource_knowledge_desc,Map.class);
        ((TextView) findViewById(R.id.tv_homework_name)).setText(taskDetail.resource_name);
        ((TextView) findViewById(R.id.tv_ky)).setText(map.get("name").toString());
        ((TextView) findViewById(R.id.tv_count)).setText(map.get("read_count").toString());
        ((TextView) findViewById(R.id.tv_desc)).setText(taskDetail.description);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.time_minute, taskDetail.suggestspendtime));
        findViewById(R.id.bt_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadPreviewActivity.this, ReadActivity.class);
                intent.putExtra("TASK_INFO", taskInfo);
                intent.putExtra("subject", taskDetailOutput);
                startActivity(intent);
                // Finishing here removes the preview from the back stack, so pressing back on the
                // recording screen does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        // The subject extra must be present; loadData reads taskDetail without a null check.
        taskDetail = taskDetailOutput.task_detail_info;
    }
}
