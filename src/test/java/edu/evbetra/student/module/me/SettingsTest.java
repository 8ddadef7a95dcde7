/*
 * Tests the settings a logged-in student changes and the pages around them: notifications, the
 * notify sound, feedback and the about page. Each test logs in through AppSteps, shows the screen
 * with show and taps visible texts with click. It reads the results as texts, toasts or started
 * intents. Some settings are checked again after a new login, because the login answer carries the
 * server's copy of the notify settings.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.umeng.message.MessageSharedPrefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import edu.evbetra.student.AppState;
import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.me.ui.AboutUsActivity;
import edu.evbetra.student.module.me.ui.SettingActivity;
import edu.evbetra.student.module.me.ui.StudentSuggestionActivity;
import edu.evbetra.student.module.me.ui.StudentVoiceChoiceActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void turningNotificationsOffIsKeptByTheServerAndStopsPush() throws Exception {
        AppSteps.logInWithSubjects("student1");
        // Umeng's push preferences, read to see whether the app turned push off.
        MessageSharedPrefs push = MessageSharedPrefs.getInstance(StubServerApp.getAppContext());
        assertTrue(push.isEnabled());
        SettingActivity settings = show(SettingActivity.class, null);
        ToggleButton receive = settings.findViewById(R.id.setting_notice_sw);
        // Notifications start on, so one tap turns them off.
        assertTrue(receive.isChecked());
        receive.performClick();
        // Push is turned off asynchronously, so the test polls.
        await(() -> !push.isEnabled());

        // logged in again, the student's setting comes back from the server
        AppSteps.logInWithSubjects("student1");
        // The server now answers "0" for receive_notify, and both the switch and push follow it.
        assertEquals("0", AppState.getLoginResponse().notify_setting.getReceive_notify());
        assertFalse(((ToggleButton) show(SettingActivity.class, null).findViewById(R.id.setting_notice_sw)).isChecked());
        assertFalse(push.isEnabled());
    }

    @Test
    public void aChosenSoundIsPreviewedAndKept() throws Exception {
        AppSteps.logInWithSubjects("student1");
        SettingActivity settings = show(SettingActivity.class, null);
        // Before any sound is chosen, the settings screen shows the default label.
        assertTrue(texts(root(settings)).contains("默认"));
        click(root(settings), "提示音");
        // The request intent is kept so that the chosen result can be delivered back to the
        // settings screen later.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        StudentVoiceChoiceActivity voices = show(StudentVoiceChoiceActivity.class, request.intent);
        click(root(voices), "提示音二");
        // soundPool is private, so it is read by reflection; renaming the field breaks this test.
        Field pool = StudentVoiceChoiceActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // Choosing a sound plays it at once as a preview.
        assertTrue(shadowOf((SoundPool) pool.get(voices)).wasResourcePlayed(R.raw.two));
        click(root(voices), "确定");
        // The result is handed back by hand with the same request intent, because Robolectric does
        // not route it between these activities.
        shadowOf(settings).receiveResult(request.intent, shadowOf(voices).getResultCode(), shadowOf(voices).getResultIntent());
        assertTrue(texts(root(settings)).contains("提示音二"));

        // The whole login is repeated until the server's answer carries "two", since the save may
        // not have reached the server yet.
        await(() -> {
            AppSteps.logInWithSubjects("student1");
            return "two".equals(AppState.getLoginResponse().notify_setting.getNotify_sound());
        });
    }

    @Test
    public void feedbackTextIsSentAndEmptyFeedbackIsRefused() throws Exception {
        AppSteps.logInWithSubjects("student1");
        StudentSuggestionActivity feedback = show(StudentSuggestionActivity.class, null);
        click(root(feedback), "提交");
        // With no text and no picture, the submission is refused with a toast.
        assertEquals("请输入反馈内容或添加图片", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_edittext_questions)).setText("错题本希望能按章节筛选");
        click(root(feedback), "提交");
        // After the feedback is accepted, a toast thanks the student and the page finishes.
        await(() -> "反馈提交成功，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theAboutPageShowsTheVersionAndDialsCustomerService() throws Exception {
        // The about page is shown without logging in.
        AboutUsActivity about = show(AboutUsActivity.class, null);
        assertTrue(texts(root(about)).contains("版本号：1.0"));
        click(root(about), "客服电话");
        // Tapping the service number asks for confirmation in a dialog found in the top window;
        // confirming starts the dialer.
        click(AppSteps.topWindow(), "是");
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the number in the dialer; it does not place the call.
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
