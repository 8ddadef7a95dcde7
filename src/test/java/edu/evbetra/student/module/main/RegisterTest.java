/*
 * Drives registration on the access screen's second tab against the stub server. openRegisterPage
 * runs before each test and stores the fresh activity and the RegisterFragment's view, which type
 * and register then use. requestCode and sentCode find SMS codes among the lines the server
 * printed, starting at the count recorded before the click; FindPasswordTest reuses both. Each
 * test registers its own phone number because the server's data lasts for the whole class.
 */
package edu.evbetra.student.module.main;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.serverOutput;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.RegisterFragment;

/** A new student registers on the access screen's register page with an SMS code, then logs in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class RegisterTest {

    /**
     * Replaced before each test by openRegisterPage.
     */
    private AccessActivity access;
    /**
     * Stays null if no RegisterFragment is found, and type would then fail.
     */
    private View page;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Before
    public void openRegisterPage() {
        access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        ((TabLayout) access.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling runs the pending fragment work so the RegisterFragment exists and has a view.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : access.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterFragment) page = f.getView();
        }
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Asks for a code for the phone number and returns the one the server sent. */
    public static String requestCode(View button, String phone) throws Exception {
        // The size before the click marks where to start searching, so an older code for the same
        // phone is skipped.
        int from = serverOutput.size();
        button.performClick();
        return sentCode(from, phone);
    }

    /** The SMS code that the server printed for the phone number since line {@code from}. */
    public static String sentCode(int from, String phone) throws Exception {
        // The code is whatever follows this prefix on the line.
        String prefix = "[stubserver] SMS code for " + phone + ": ";
        return await(() -> {
            // The first matching line after from wins.
            for (String line : serverOutput.subList(from, serverOutput.size())) {
                if (line.startsWith(prefix)) return line.substring(prefix.length());
            }
            // Returning null keeps await waiting for the line.
            return null;
        });
    }

    /** Registers a new student and returns the dialog that greets the student. */
    private Dialog register(String phone) throws Exception {
        type(R.id.et_real_name, "陈小新");
        type(R.id.et_phone, phone);
        type(R.id.et_code, requestCode(page.findViewById(R.id.bt_code), phone));
        type(R.id.et_password, "abc12345");
        type(R.id.et_password_confirm, "abc12345");
        page.findViewById(R.id.bt_register).performClick();
        // After registering, the latest dialog is the one that greets the new student.
        return await(() -> ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerThenEnterTheMainScreen() throws Exception {
        // the new student logs in with the phone number and password just registered
        register("13600000009").findViewById(R.id.tv_go_main).performClick();
        Intent next = nextStarted(access);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void registerThenJoinAClass() throws Exception {
        register("13600000007").findViewById(R.id.bt_join_class).performClick();
        // The latest dialog may still be the greeting, so the wait goes on until the latest one
        // has the class-code field.
        Dialog join = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.checkcode) != null
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) join.findViewById(R.id.checkcode)).setText("CLS001");
        join.findViewById(R.id.confirm).performClick();

        // Joining the class starts MainActivity from the access screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(access)).setup().get();
        // the tasks of class 1
        await(() -> texts(main.getWindow().getDecorView()).contains("数轴 小测"));
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        // a phone number that already has an account gets no code
        type(R.id.et_real_name, "张小明");
        type(R.id.et_phone, "13800000001");
        int from = serverOutput.size();
        page.findViewById(R.id.bt_code).performClick();
        await(() -> "该用户已注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unchanged output size shows the server printed no code for the refused number.
        assertEquals(from, serverOutput.size());

        type(R.id.et_real_name, "陈小新");
        type(R.id.et_phone, "13600000008");
        String code = requestCode(page.findViewById(R.id.bt_code), "13600000008");
        // The wrong code is "000000", or "111111" when the real code is "000000", so it never
        // matches.
        type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(R.id.et_password, "abc12345");
        type(R.id.et_password_confirm, "abc12345");
        page.findViewById(R.id.bt_register).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration shows no greeting dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
