/*
 * Shows a preview of a follow-along homework task from the data passed in the launching intent: a
 * cover image, the task name, the suggested time and the description. A button then opens
 * FollowActivity with the same two extras and closes this screen. initViews must have read the
 * extras before loadData runs, because loadData dereferences taskDetail without a null check.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Booktext;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.utils.AppUtils;

public class FollowPreviewActivity extends BaseActivity {

    private TaskDetailInfoOutput taskDetailOutput;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;
    private TaskInfo taskInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_preview;
    }

    @Override
    protected void initListeners() {

        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

        // Only the first booktext entry supplies the banner, and only when its img is non-empty;
        // otherwise the banner keeps whatever the layout gives it.
        if(!AppUtils.isEmpty(taskDetail.booktext_list)) {
            Booktext bookTextMaterial = taskDetail.booktext_list.get(0);
            if (!TextUtils.isEmpty(bookTextMaterial.img)) {
                SimpleDraweeView sdvBanner = (SimpleDraweeView) findViewById(R.id.sdv_banner);
                sdvBanner.setImageURI(bookTextMaterial.img);
            }
        }

        ((TextView) findViewById(R.id.tv_name)).setText(taskDetail.resource_name);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.suggest_time_new, (int) taskDetail.suggestspendtime));
        ((TextView) findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskDetail.description));
        findViewById(R.id.bt_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FollowPreviewActivity.this, FollowActivity.class);
                // Both extras are forwarded under the same keys this screen read, so
                // FollowActivity can read them the same way.
                intent.putExtra("FORWARD_DATA", taskDetailOutput);
                intent.putExtra("TASK_INFO", taskInfo);
                startActivity(intent);
                // Finishing here means going back from FollowActivity skips this preview.
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskDetailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("FORWARD_DATA");
        // The caller must supply FORWARD_DATA; if it is missing, the extra is null and this
        // dereference throws.
        taskDetail = taskDetailOutput.task_detail_info;
        taskInfo = (TaskInfo)intent.getSerializableExtra("TASK_INFO");
    }
}
