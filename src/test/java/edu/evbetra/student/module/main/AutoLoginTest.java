/*
 * Checks that the splash screen logs in by itself from the credentials a real login stored. Before
 * each test, student1 logs in through the access screen, which stores the user name and the
 * password encrypted with AesCipher. Each test then builds a fresh splash and reads which screen
 * it starts: the main screen for the right password, the access screen for a wrong one.
 */
package edu.evbetra.student.module.main;

import static edu.evbetra.student.StubServerApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.AesCipher;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.SplashActivity;

/** At start the splash logs in again from the stored user name and encrypted password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class AutoLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Before
    public void guideSeen() throws Exception {
        // commit writes before returning, so the preference is in place before the splash reads
        // it.
        context.getSharedPreferences("show_guide", 0).edit().putInt("lastVersionCode", 1).commit();
        // stored as a login stores them
        StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student1");
    }

    /** The screen that the splash opens, letting the app's clock run. */
    private static String splashOpens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll advances the main looper's clock by 200 ms so the splash's delayed steps run;
        // polling goes on until the splash has started an activity.
        Intent next = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash).getNextStartedActivity();
        });
        return next.getComponent().getClassName();
    }

    @Test
    public void storedCredentialsOpenTheMainScreen() throws Exception {
        String stored = PrefsUtils.getString(context, Constants.PrefKeys.passwordKey);
        // The stored password is not the plain one but decrypts back to it, so the test checks
        // both the encryption and the round trip.
        assertNotEquals("123456", stored);
        assertEquals("123456", AesCipher.decryptFromHex(stored));
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void wrongStoredPasswordOpensAccess() throws Exception {
        // The wrong password is stored in the same encrypted form, so the login the splash
        // attempts fails and the access screen opens.
        PrefsUtils.putString(context, Constants.PrefKeys.passwordKey, AesCipher.encryptToHex("654321"));
        assertEquals(AccessActivity.class.getName(), splashOpens());
    }
}
