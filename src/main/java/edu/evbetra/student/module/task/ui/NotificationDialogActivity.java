/*
 * Shows a dialog-style screen for a parent push notification. onCreate parses the "notification"
 * JSON extra into a ChildNotification with Gson and shows the "ticker" text according to its type;
 * unknown types and a missing extra close the screen at once. On confirm, task-type notifications
 * open the homework through jumpToTask, "hasten_correct" opens FailedQuestionActivity, and the
 * screen then closes.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.ChildNotification;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.utils.HomeworkUtils;

/**
 * 家长推送Activity
 */
public class NotificationDialogActivity extends Activity implements View.OnClickListener {
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Set only in onCreate; onClick reads its type to choose where confirm leads.
     */
    private ChildNotification notification;//消息体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_notification);
        contentView = (TextView) findViewById(R.id.parent_notification_content);
        cancelButton = (Button) findViewById(R.id.parent_notification_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.parent_notification_confirm);
        confirmButton.setOnClickListener(this);
        Intent intent = getIntent();
        // ticker is the text to display, while notification is a JSON body that holds the type and
        // ids.
        String contentString = intent.getStringExtra("ticker");
        String extra = intent.getStringExtra("notification");
        // An empty or missing body closes the screen and returns before any view text is set.
        if (!TextUtils.isEmpty(extra)) {
            notification = new Gson().fromJson(extra, ChildNotification.class);
        } else {
            finish();
            return;
        }
        if (notification != null) {
            // Switching on a String throws NullPointerException when type is null, so the parsed
            // JSON needs a type field.
            switch (notification.type) {
                // Only "newtask" falls back to a built-in message when ticker is empty; the other
                // three known types keep the layout's text.
                case "newtask": //收到新的作业
                    if (!TextUtils.isEmpty(contentString)) {
                        contentView.setText(contentString);
                    } else {
                        contentView.setText(R.string.receive_new_work_notification);
                    }
                    break;
                case "hastentask": //催交作业
                    if (!TextUtils.isEmpty(contentString)) {
                        contentView.setText(contentString);
                    }
                    break;
                case "hasten_correct": //催改错题
                    if (!TextUtils.isEmpty(contentString)) {
                        contentView.setText(contentString);
                    }
                    break;
                case "check_question": //检查作业
                    if (!TextUtils.isEmpty(contentString)) {
                        contentView.setText(contentString);
                    }
                    break;
                // Any other type closes the screen without showing it.
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_notification_cancel:
                finish();
                break;
            case R.id.parent_notification_confirm:

                // These three types open the homework itself; jumpToTask also calls finish.
                if (notification.type.equals("newtask") || notification.type.equals("hastentask") || notification.type.equals("check_question")) {
                    jumpToTask(this);
                }

                // Builds a TaskInfo with the same ids as jumpToTask and opens the wrong-question
                // list instead. The break skips the shared finish below because finish is already
                // called here.
                if (notification.type.equals("hasten_correct")) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.taskid = notification.taskid;
                    taskInfo.lessonid = notification.rid;
                    taskInfo.tasktype = notification.tasktype;
                    taskInfo.setNotification();

                    Intent intent = new Intent(this, FailedQuestionActivity.class);
                    intent.putExtra("TASK_INFO", taskInfo);
                    startActivity(intent);
                    finish();
                    break;
                }

                finish(); //无论是否跳转,都关闭页面
                break;
        }
    }

    /**
     * 跳转到做作业页面
     */
    private void jumpToTask(Context context) {
        // 1.构造数据
        TaskInfo taskInfo = new TaskInfo();
        // The notification's rid becomes the task's lessonid.
        taskInfo.taskid = notification.taskid;
        taskInfo.lessonid = notification.rid;
        taskInfo.tasktype = notification.tasktype;
        // Name and finished are set only on this path, marking the task as unfinished and titled
        // with the preview_homework string.
        taskInfo.name = context.getString(R.string.preview_homework);
        taskInfo.finished = false;
        taskInfo.setNotification();

        // 2.打开作业
        HomeworkUtils.openTask(this, taskInfo);

        // 3.关闭当前页面
        finish();
        // finish only schedules closing, so this log still runs after it and records the TaskInfo
        // as JSON.
        Log.i("====_", "jumpToActivity: " + new Gson().toJson(taskInfo));
    }


}
