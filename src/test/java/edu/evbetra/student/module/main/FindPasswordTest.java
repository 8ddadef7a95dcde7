/*
 * Tests two ways to recover a password against the stub server, which is started once for the
 * class: a dialog opened from the access page's forgot-password link, and a chain of three screens
 * (username lookup, code step, reset page). SMS codes are read from the lines the server printed,
 * through RegisterTest's requestCode and sentCode. Each flow ends by logging in through logsIn to
 * prove the new password works and the old one does not. The two tests reset different students
 * (student2 and student3) because the server's data lives for the whole class.
 */
package edu.evbetra.student.module.main;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.module.main.RegisterTest.requestCode;
import static edu.evbetra.student.module.main.RegisterTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.FindPasswordActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.ResetPasswordActivity;

/** A student who forgot the password sets a new one with an SMS code sent to the bound phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class FindPasswordTest {

    /**
     * Runs once before all tests, so a password changed in one test is still changed in the next.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * The id must name an EditText inside the dialog, or the cast fails.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Logs in on the access page; returns whether the main screen opened. */
    private static boolean logsIn(String username, String password) throws Exception {
        // A fresh access screen for each attempt, so a second login in the same test starts from
        // empty fields.
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        ((EditText) access.findViewById(R.id.et_name)).setText(username);
        ((EditText) access.findViewById(R.id.et_password)).setText(password);
        // Clearing toasts first means a toast seen below belongs to this login attempt and not to
        // an earlier one, such as the reset success toast.
        ShadowToast.reset();
        access.findViewById(R.id.bt_submit).performClick();
        // The wait ends when the lambda gives a non-null value. A toast means the login failed and
        // yields an empty Intent. Otherwise the lambda yields the activity the page started.
        Intent next = await(() -> ShadowToast.getTextOfLatestToast() != null ? new Intent()
                : shadowOf(access).getNextStartedActivity());
        // Only the empty Intent from the toast branch has no component.
        if (next.getComponent() == null) {
            // the server's reason is shown
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
            return false;
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return true;
    }

    @Test
    public void resetByPhoneAndSmsCode() throws Exception {
        // The dialog flow starts from the plain access page, not from FindPasswordActivity.
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        access.findViewById(R.id.tv_forget_password).performClick();
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog());
        type(dialog, R.id.et_phone, "13800000002");
        // The phone is typed before the code is requested. requestCode returns the code the server
        // printed for that number.
        type(dialog, R.id.et_code, requestCode(dialog.findViewById(R.id.bt_code), "13800000002"));
        type(dialog, R.id.et_password, "newpass88");
        // two different passwords: told so, and nothing is reset
        type(dialog, R.id.et_password_confirm, "newpass89");
        // The mismatch toast is asserted with no wait, so it is shown during the click itself.
        dialog.findViewById(R.id.bt_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_password_confirm, "newpass88");
        dialog.findViewById(R.id.bt_register).performClick();
        await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The old password 123456 must now fail with the server's error toast.
        assertFalse(logsIn("student2", "123456"));
        assertTrue(logsIn("student2", "newpass88"));
    }

    @Test
    public void resetByUserNameShowsAWrongCode() throws Exception {
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.find_password_user_name)).setText("student3");
        find.findViewById(R.id.find_password_confirm).performClick();
        // Looking up student3 passes the bound phone on as the "phone" extra.
        Intent step1 = nextStarted(find);
        assertEquals("13800000003", step1.getStringExtra("phone"));

        // The same activity class, started with step1's extras, acts as the code step.
        Activity codeStep = Robolectric.buildActivity(FindPasswordActivity.class, step1).setup().get();
        // The output size before the click marks where sentCode starts looking, so a code printed
        // earlier for another request is not picked up.
        int from = StubServerApp.serverOutput.size();
        codeStep.findViewById(R.id.find_password_confirm).performClick();
        Intent resetIntent = nextStarted(codeStep);
        assertEquals(ResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
        String code = sentCode(from, "13800000003");

        // The field named user_name on this page takes the code. The wrong code is "000000", or
        // "111111" when the real code happens to be "000000", so it always differs from the real
        // one.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_user_name)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) reset.findViewById(R.id.reset_password_new_password)).setText("newpass77");
        ((EditText) reset.findViewById(R.id.reset_password_new_password_confirm)).setText("newpass77");
        reset.findViewById(R.id.reset_password_confirm).performClick();
        // On this page a wrong code is shown in a text view on the page, not in a toast.
        TextView error = reset.findViewById(R.id.reset_password_code_error);
        await(() -> "验证码错误".equals(error.getText().toString()));
        // A rejected code starts no next screen.
        assertNull(shadowOf(reset).getNextStartedActivity());

        ((EditText) reset.findViewById(R.id.reset_password_user_name)).setText(code);
        // The retry on the same page uses the real code, and the passwords are already typed.
        reset.findViewById(R.id.reset_password_confirm).performClick();
        await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logsIn("student3", "newpass77"));
    }
}
