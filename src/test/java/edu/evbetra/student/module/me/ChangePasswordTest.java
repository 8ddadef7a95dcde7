/*
 * Tests the password change on the settings page against the stub server. openPasswordPage logs a
 * student in, opens settings, and stores the access screen and the password page, which submit and
 * login then use. A successful change is shown by being sent back to the access screen and by a
 * login through LoginHelper, checked with the old and the new password.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.me.ui.SettingActivity;
import edu.evbetra.student.module.me.ui.StudentResetPswActivity;
import edu.evbetra.student.utils.LoginHelper;

/** A logged in student changes the password on the settings' password page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class ChangePasswordTest {

    /**
     * Kept as the context that login passes to LoginHelper.
     */
    private Activity access;
    /**
     * The page submit types into; set by openPasswordPage.
     */
    private Activity page;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Each test changes another student's password, so that none sees another's change. */
    private void openPasswordPage(String username) throws Exception {
        access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        StubServerApp.logIn(access, username);
        // SettingActivity is built with no intent; it relies on the login just made.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.reset_stu_psw).performClick();
        page = Robolectric.buildActivity(StudentResetPswActivity.class, nextStarted(setting)).setup().get();
    }

    private void submit(String old, String fresh, String confirm) {
        ((EditText) page.findViewById(R.id.old_password_edittext)).setText(old);
        ((EditText) page.findViewById(R.id.new_password_edittext)).setText(fresh);
        ((EditText) page.findViewById(R.id.confirm_password)).setText(confirm);
        page.findViewById(R.id.student_title_confirm).performClick();
    }

    /** The server's answer to a login: "" when it let the student in, else its message. */
    private String login(String password) throws Exception {
        // A one-element array lets the callbacks set the answer from inside a lambda.
        String[] answer = new String[1];
        // Always logs in as student1, so login only fits tests that opened student1's page.
        LoginHelper.login(access, "student1", password, r -> answer[0] = "", e -> answer[0] = e.getMessage());
        // Waits until a callback has set the answer.
        return await(() -> answer[0]);
    }

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        openPasswordPage("student1");
        submit("123456", "changed99", "changed99");
        // A successful change sends the student back to the access screen.
        assertEquals(AccessActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The old password is now refused with the server's message.
        assertEquals("用户名或密码错误", login("123456"));
        assertEquals("", login("changed99"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        openPasswordPage("student2");
        submit("999999", "changed88", "changed88");
        // A wrong old password is refused by the server, so the test waits for its message.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the student on the page.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
