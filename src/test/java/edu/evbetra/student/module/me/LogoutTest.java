/*
 * Checks that logging out ends at the access screen with the stored login removed. It covers two
 * cases: the student chooses logout in Settings, or the server no longer knows the session. A stub
 * server runs for the whole class, and each test starts logged in as student1 through the access
 * screen. Both tests share loggedOut, which reads the intent started by the last screen, the
 * stored preferences, AppState and a freshly built access screen.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.LogoutActivity;
import edu.evbetra.student.module.me.ui.SettingActivity;

/** Logging out clears the stored session and password and opens the access screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class LogoutTest {

    /**
     * The Robolectric application context, used to read the stored preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * Runs before each test so that both tests begin with a stored session and password to clear.
     */
    @Before
    public void logIn() throws Exception {
        StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student1");
    }

    /** The stored login is gone; the access screen that opens offers the last user name. */
    private void loggedOut(Activity from) throws Exception {
        // The last intent started from the given screen must target the access screen.
        assertEquals(AccessActivity.class.getName(), nextStarted(from).getComponent().getClassName());
        // Cleared preferences read back as an empty string here.
        assertEquals("", PrefsUtils.getString(context, Constants.PrefKeys.passwordKey));
        assertEquals("", PrefsUtils.getString(context, Constants.PrefKeys.sessionKey));
        assertNull(AppState.getLoginResponse());
        // A new access screen is built so that its name field shows what the screen fills in when
        // it is created.
        Activity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        assertEquals("student1", ((EditText) access.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The quit button only opens a confirmation dialog; logout happens when the dialog's
        // confirm button is tapped.
        setting.findViewById(R.id.setting_quite_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        loggedOut(setting);
    }

    @Test
    public void sessionEndedByTheServerLogsOut() throws Exception {
        // the server no longer knows the session: the next request is answered "not logged in"
        boolean[] ended = new boolean[1];
        // Logs out on the server directly while the app still holds the session; the one-element
        // array lets the callback report that it ran.
        ApiProvider.getMeApi().stuLogout().subscribe(r -> ended[0] = true);
        // await blocks until the callback has run, so the session is gone before the settings
        // screen sends its request.
        await(() -> ended[0]);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Toggling notifications sends a request that the server refuses, and the app answers by
        // starting LogoutActivity.
        setting.findViewById(R.id.setting_notice_sw).performClick();
        Activity notice = Robolectric.buildActivity(LogoutActivity.class, nextStarted(setting)).setup().get();
        // Confirming the notice performs the local logout, which is checked against the intent
        // this screen starts.
        notice.findViewById(R.id.bt_confirm).performClick();
        loggedOut(notice);
    }
}
