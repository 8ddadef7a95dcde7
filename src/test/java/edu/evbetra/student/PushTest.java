package edu.evbetra.student;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.logIn;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.SplashActivity;
import edu.evbetra.student.module.task.ui.HomeworkPreviewActivity;
import edu.evbetra.student.module.task.ui.NotificationDialogActivity;

/**
 * One test method: the push stand-in, like the real one, is one per process and keeps the first
 * Application it was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class PushTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    private static void showMainScreen(Application app, boolean shown) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(shown ? Collections.singletonList(task) : Collections.emptyList());
    }

    private static String taskOpened(Intent intent) {
        assertEquals(HomeworkPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return ((TaskInfo) intent.getSerializableExtra("TASK_INFO")).taskid + "";
    }

    @Test
    public void aPushReachesTheStudentOnlyWhileLoggedInAndOpensItsTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // registered at the app's start: the device token that the login and the device upload carry
        assertNotEquals("DEVICE_TOKEN_IS_NULL", AppState.getDeviceToken(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UMessage msg = new UMessage();
        msg.custom = "{\"type\":\"newtask\",\"taskid\":1,\"tasktype\":1}";
        msg.ticker = "王老师布置了作业：第一章 有理数 课后练习";
        showMainScreen(app, true);

        // logged out: ignored
        PushAgent.getInstance(app).deliverMessage(msg);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());

        // logged in, app in the foreground: a dialog whose confirm opens the task
        logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student1");
        PushAgent.getInstance(app).deliverMessage(msg);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), shown.getComponent().getClassName());
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, shown).setup().get();
        assertEquals(msg.ticker, ((TextView) dialog.findViewById(R.id.parent_notification_content)).getText().toString());
        dialog.findViewById(R.id.parent_notification_confirm).performClick();
        assertEquals("1", taskOpened(nextStarted(dialog)));

        // in the background: a status bar notification, whose tap opens the task
        showMainScreen(app, false);
        PushAgent.getInstance(app).deliverMessage(msg);
        assertEquals(msg.ticker, shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
        PushAgent.getInstance(app).openNotification(msg);
        // the main screen is not running: the app is started too
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", taskOpened(await(() -> shadowOf(app).getNextStartedActivity())));

        // tapped while the main screen runs: only the task opens (an activity that no app has fails)
        showMainScreen(app, true);
        shadowOf(app).checkActivities(true);
        PushAgent.getInstance(app).openNotification(msg);
        assertEquals("1", taskOpened(await(() -> shadowOf(app).getNextStartedActivity())));
    }
}
