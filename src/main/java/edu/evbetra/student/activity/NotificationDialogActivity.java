/*
 * Shows a dialog for a pushed task notification whose JSON arrives in the notification extra, and
 * routes the user on confirm. onCreate parses the JSON and picks the message by type, closing at
 * once if the payload is empty or the type is unknown. The ticker extra is used only for the two
 * reminder types, and only when it is not empty. On confirm, new and reminded tasks open the task
 * itself, while a grading reminder opens the failed-question screen with a TaskInfo built from the
 * same notification fields.
 */
package edu.evbetra.student.activity;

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
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.notify.ChildNotification;

public class NotificationDialogActivity extends Activity implements View.OnClickListener {
    private TextView contentText;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Parsed once in onCreate and read again in onClick to decide where confirm leads.
     */
    private ChildNotification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_notification);

        contentText = (TextView) findViewById(R.id.parent_notification_content);
        cancelButton = (Button) findViewById(R.id.parent_notification_cancel);
        cancelButton.setOnClickListener(NotificationDialogActivity.this);
        confirmButton = (Button) findViewById(R.id.parent_notification_confirm);
        confirmButton.setOnClickListener(NotificationDialogActivity.this);

        String ticker = getIntent().getStringExtra("ticker");
        String payload = getIntent().getStringExtra("notification");

        if (!TextUtils.isEmpty(payload)) {
            notification = new Gson().fromJson(payload, ChildNotification.class);
            if (null != notification) {
                switch (notification.type) {
                    case "newtask":
                        contentText.setText(R.string.receive_new_work_notification);
                        break;
                    // For both reminder types an empty ticker keeps the text the layout already
                    // shows.
                    case "hastentask":
                        if (!TextUtils.isEmpty(ticker))
                            contentText.setText(ticker);
                        break;
                    case "hasten_correct": //催批改
                        if (!TextUtils.isEmpty(ticker))
                            contentText.setText(ticker);
                        break;
                    default:
                        finish();
                        break;
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_notification_cancel:
                finish();
                break;
            case R.id.parent_notification_confirm:
                // jumpToHomework already calls finish, and because these types are not
                // hasten_correct the else branch below calls finish as well.
                if (notification.type.equals("newtask")
                        || notification.type.equals("hastentask")) {

                    jumpToHomework(this);//去做作业
                }

                if (notification.type.equals("hasten_correct")) {
                    TaskInfo taskInfo = new TaskInfo();
                    // The notification's rid becomes the task's lesson id, as it does in
                    // jumpToHomework.
                    taskInfo.taskid = notification.taskid;
                    taskInfo.lessonid = notification.rid;
                    taskInfo.tasktype = notification.tasktype;
                    taskInfo.setNotification();

                    Intent intent = new Intent(NotificationDialogActivity.this, FailedQuestionActivity.class);
                    intent.putExtra("TASK_INFO", taskInfo);
                    startActivity(intent);
                    finish();
                } else
                    finish();
                break;
            default:
                break;
        }
    }

    private void jumpToHomework(Context context){
        final TaskInfo taskInfo = new TaskInfo();
        taskInfo.taskid = notification.taskid;
        taskInfo.lessonid = notification.rid;
        taskInfo.tasktype = notification.tasktype;
        taskInfo.name = context.getString(R.string.preview_homework);
        // The task is always opened as unfinished and under the preview homework name, whatever
        // the notification carries.
        taskInfo.finished = false;
        taskInfo.setNotification();
        // Hands the built TaskInfo to DataConverter.openTask and then closes the dialog.
        DataConverter.openTask(this, taskInfo);
        finish();
        Log.i("====_", "jumpToActivity: "+new Gson().toJson(taskInfo));
    }
}
