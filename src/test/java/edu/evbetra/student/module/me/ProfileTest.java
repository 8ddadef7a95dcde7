/*
 * Tests the profile changes a logged-in student makes: the name on Settings, the phone number with
 * an SMS code on the Me tab, and the class with an invite code. Each change goes through a modify
 * or change-class screen built from the intent its opener started. confirm finishes the modify
 * screen and hands its result back to the opener by hand. The tests then check both what the
 * opener shows and what the stub server returns to a new login, read with relogin.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.main.RegisterTest.requestCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.ui.ClassMemberActivity;
import edu.evbetra.student.module.me.ui.SettingActivity;
import edu.evbetra.student.module.me.ui.StudentChangeClassActivity;
import edu.evbetra.student.module.me.ui.StudentModifyActivity;
import edu.evbetra.student.utils.LoginHelper;

/** A logged in student changes the name, the phone number (with an SMS code) and the class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Logs the student in and returns the main screen's intent. */
    private static Intent logIn(String username) throws Exception {
        return StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), username);
    }

    /** What the server holds for the student, as a new login reads it. */
    private static StudentLoginResponse relogin(String username) throws Exception {
        // A new access screen supplies the activity that LoginHelper.login is given.
        Activity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // A one-element array lets the success callback hand its result out of the lambda.
        StudentLoginResponse[] answer = new StudentLoginResponse[1];
        // The stub students log in with the password 123456; a login error is thrown as an
        // AssertionError instead of being ignored.
        LoginHelper.login(access, username, "123456", r -> answer[0] = r, e -> { throw new AssertionError(e); });
        // await returns the response once the callback has stored it.
        return await(() -> answer[0]);
    }

    /** Confirms the modify page and hands its result back to the screen that opened it. */
    private static void confirm(Activity modify, Activity opener, Intent request) throws Exception {
        modify.findViewById(R.id.student_title_confirm).performClick();
        // The test waits for the modify screen to finish before reading its result.
        await(modify::isFinishing);
        // Robolectric does not pass results between activities built on their own, so the result
        // code and intent are delivered to the opener with the original request intent.
        shadowOf(opener).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }

    @Test
    public void changeNameOnSettings() throws Exception {
        logIn("student1");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_name).performClick();
        Intent request = nextStarted(setting);
        // The modify screen is built from the same intent the opener started, and that intent is
        // later passed to receiveResult.
        Activity modify = Robolectric.buildActivity(StudentModifyActivity.class, request).setup().get();
        ((EditText) modify.findViewById(R.id.setting_modify_edit)).setText("张大明");
        confirm(modify, setting, request);
        // a loading dialog closed as soon as it opens, before its window is laid out, goes away
        ((BaseActivity) setting).showLoading(R.string.loading);
        ((BaseActivity) setting).dismissLoading();
        // Idling the main looper for a second runs the tasks posted by showing and dismissing the
        // dialog before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The opener has updated its name label from the result it received.
        assertEquals("张大明", ((TextView) setting.findViewById(R.id.tv_name)).getText().toString());
        // The new name is kept on the server, not only on screen.
        assertEquals("张大明", relogin("student1").realname);
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("student2")).setup().get();
        main.findViewById(R.id.tv_me).performClick();
        // Running the queued main-thread work lets the Me tab draw its views before the phone row
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_phone).performClick();
        Intent request = nextStarted(main);
        Activity modify = Robolectric.buildActivity(StudentModifyActivity.class, request).setup().get();
        ((EditText) modify.findViewById(R.id.setting_modify_edit)).setText("13611112222");
        // requestCode returns the code for this number, and the code is then typed into the check
        // field.
        String code = requestCode(modify.findViewById(R.id.phone_code_get), "13611112222");
        ((EditText) modify.findViewById(R.id.phone_code_check_value)).setText(code);
        confirm(modify, main, request);

        // The phone label masks the middle four digits, so 13611112222 becomes 136****2222.
        assertEquals("136****2222", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        // the new number is the student's login name now
        assertEquals("student2", relogin("13611112222").username);
    }

    @Test
    public void changeClassWithInviteCode() throws Exception {
        logIn("student3");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_class).performClick();
        ActivityController<StudentChangeClassActivity> page =
                Robolectric.buildActivity(StudentChangeClassActivity.class, nextStarted(setting)).setup();
        EditText code = page.get().findViewById(R.id.class_code_input);

        // A code that matches no class is tried first; the confirmation dialog must be accepted
        // before the change goes ahead.
        code.setText("CLS009");
        page.get().findViewById(R.id.button_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The refusal comes back as a toast, and the page stays open for a second try.
        await(() -> "邀请码不正确".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("CLS001");
        page.get().findViewById(R.id.button_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // With a valid code the page finishes.
        await(page.get()::isFinishing);
        // The new class name is read from the app's login state without logging in again.
        assertEquals("1班", AppState.getLoginResponse().classname);

        // the class page now lists the teachers of class 1 (class 2 has only 王老师)
        Activity members = Robolectric.buildActivity(ClassMemberActivity.class).setup().get();
        // The members page is built fresh so that it loads the new class's list.
        await(() -> texts(members.getWindow().getDecorView()).containsAll(Arrays.asList("李老师", "赵老师")));
    }
}
