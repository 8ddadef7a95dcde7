/*
 * Tests the version check that MainActivity sends, against a stub server whose seed data is
 * rewritten to offer an optional version 2.0. Checks are counted from the app's log lines under
 * its update tag. The update dialog is found by its title text among the dialogs still showing.
 * The first test declines the offer and shows that a second main screen opened soon after sends no
 * new check. The second test marks the installed app as 2.0 and shows that no dialog follows the
 * check.
 */
package edu.evbetra.student.module.main;

import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import edu.evbetra.student.AppSteps;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;

/** The main screen checks for a newer app version, against a server whose version 2.0 is out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The replacement only happens if the seed file contains this empty app_version entry with
        // exactly this spacing; otherwise the seed is unchanged and no version is offered.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"app_version\": {\"version\": \"\", \"url\": \"\", \"desc\": \"\", \"force\": false}",
                        "\"app_version\": {\"version\": \"2.0\", \"url\": \"https://media.school-app.example/app/student-2.0.apk\","
                                + " \"desc\": \"错题本可以按章节筛选了\", \"force\": false}");
        // Written to a separate file, so the shared seed file stays as it is.
        File file = new File("target/seed-app-version-2.0.json");
        Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        StubServerApp.startServer(file.getPath());
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The main screen of student1, once its version check (5 s after it opens) has been sent. */
    private static void openMainAndWaitForTheCheck() throws Exception {
        Robolectric.buildActivity(MainActivity.class,
                StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student1")).setup();
        // Runs 5 s of looper time so the delayed check has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs shown earlier stay in getShownDialogs, so isShowing is needed to skip
            // dismissed ones.
            if (dialog.isShowing() && AppSteps.find(dialog.getWindow().getDecorView(), "发现新版本") != null) {
                return dialog;
            }
        }
        return null;
    }

    private static int checksSent() {
        // Every check the app sends logs the message "update: " under this tag.
        return (int) ShadowLog.getLogsForTag("====_UpdateHelper").stream().filter(log -> log.msg.equals("update: ")).count();
    }

    @Test
    public void aNewerOptionalVersionIsOfferedAndPutOffForAnHour() throws Exception {
        openMainAndWaitForTheCheck();
        Dialog offer = await(UpdateCheckTest::updateDialog);
        assertNotNull(AppSteps.find(offer.getWindow().getDecorView(), "错题本可以按章节筛选了"));
        click(offer.getWindow().getDecorView(), "以后再说");

        // put off: the main screen opened again within the hour does not ask again
        openMainAndWaitForTheCheck();
        // Two openings but one check: the second main screen did not ask again.
        assertEquals(1, checksSent());
    }

    @Test
    public void theNewestVersionInstalledIsNotOfferedAnUpdate() throws Exception {
        Context app = StubServerApp.getAppContext();
        // The installed versionName now matches the server's "2.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        openMainAndWaitForTheCheck();
        assertEquals(1, checksSent());
        // About 20 rounds of 50 ms real time with looper idling give the server's answer time to
        // arrive and any dialog time to show before the test asserts there is none.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(updateDialog());
    }
}
