/*
 * Shows a read-aloud task's summary of banner, name, suggested time and description, and opens
 * FollowActivity with the same task data when the start button is tapped. readIntent unpacks the
 * task detail that initViews reads.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.model.Booktext;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.utils.CollectionUtils;

/**
 * 同步跟读简介
 */
public class FollowPreviewActivity extends BaseActivity2 {
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;
    /**
     * Kept whole so it can be forwarded as FORWARD_DATA; taskDetail is its task_detail_info.
     */
    TaskDetailInfoOutput taskDetailOutput;
    TaskInfo taskInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_preview;
    }

    @Override
    protected void initViews() {
        // The banner shows only the first text's image, and only when the list is non-empty and
        // the image url is set. In the lines that follow, suggestspendtime is cast to int, so a
        // fractional value such as 12.7 would show as 12.
        if (!CollectionUtils.isEmpty(taskDetail.booktext_list)) {
            Booktext booktext = taskDetail.booktext_list.get(0);
            if (!TextUtils.isEmpty(booktext.img)) {
                SimpleDraweeView bannerView = (SimpleDraweeView) findViewById(R.id.sdv_banner);
                bannerView.setImageURI(booktext.img);
            }
        }
        ((TextView) findViewById(R.id.tv_name)).setText(taskDetail.resource_name);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.suggest_time_new, (int) taskDetail.suggestspendtime));
        ((TextView) findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskDetail.description));

        findViewById(R.id.bt_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowPreviewActivity.this, FollowActivity.class);
                intent.putExtra("FORWARD_DATA", taskDetailOutput);
                // No "subject" extra is added, so FollowActivity falls back to submit mode.
                intent.putExtra("TASK_INFO", taskInfo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initTitle() {
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        // FORWARD_DATA must be present, because its task_detail_info is read at once.
        taskDetailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("FORWARD_DATA");
        taskDetail = taskDetailOutput.task_detail_info;
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
    }
}
