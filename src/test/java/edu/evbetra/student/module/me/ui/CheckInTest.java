/*
 * Tests the daily check-in on the Me tab of the main screen. It covers the first check-in of a
 * run, a repeated tap, the state after logging in again and the server's answer to a second
 * request. checkInLabel logs the student in afresh each time and returns the check-in label from
 * the Me fragment once that fragment is drawn. The test reads the dialog shown after checking in,
 * AppState's login answer and a raw API reply.
 */
package edu.evbetra.student.module.me.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.api.response.CheckInOutput;
import edu.evbetra.student.utils.ResponseObserver;

import java.time.Duration;
import java.util.Arrays;

/** Checking in on the student's own page, once a day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class CheckInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The check-in label on the student's own page, after logging in afresh. */
    private static TextView checkInLabel(String student) throws Exception {
        // A fresh login builds a new main screen from the returned intent, so the label reflects
        // what the server sends on this login.
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StubServerApp.logIn(access, student))
                .setup().get();
        main.findViewById(R.id.tv_me).performClick();
        // The Me fragment is looked up after its tab is tapped; the lambda returns null until the
        // fragment has a view, and await keeps polling until then.
        View me = await(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getCanonicalName());
            return f == null ? null : f.getView();
        });
        return me.findViewById(R.id.tv_check_in);
    }

    @Test
    public void checkInOnceADay() throws Exception {
        TextView label = checkInLabel("student3");
        // student3 has not checked in yet, so the label offers a check-in.
        assertEquals("签到", label.getText().toString());
        label.performClick();

        // the first day of a row: one coin, counted up in the dialog
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog());
        // The streak line is already set when the dialog appears, while the points line is checked
        // only after a delay.
        assertEquals("已连续签到1天", ((TextView) dialog.findViewById(R.id.tv_msg2)).getText().toString());
        // Idling for a second lets the delayed text update run before the points line is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("签到成功，积分+1", ((TextView) dialog.findViewById(R.id.tv_msg1)).getText().toString());
        // The days list shows +1 for today and +0 for at least one other day.
        assertTrue(texts(dialog.findViewById(R.id.rv_days)).containsAll(Arrays.asList("+1", "+0")));
        // The label changes as soon as the check-in succeeds.
        assertEquals("已签到", label.getText().toString());

        // a second tap sends nothing and shows nothing
        label.performClick();
        // Any work queued by the second tap runs before the test checks that no new dialog
        // appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // logged in again: the coins were kept and today counts as checked in
        label = checkInLabel("student3");
        // A new login reads one coin from the server.
        assertEquals(1, AppState.getLoginResponse().coins);
        assertEquals("已签到", label.getText().toString());

        // the server itself refuses a second check-in the same day and grants nothing
        CheckInOutput[] again = new CheckInOutput[1];
        // setIgnoreRetcode(true) lets the success callback receive the reply even though its
        // retcode reports a refusal.
        ApiProvider.getMeApi().checkIn("handle_checkin").subscribe(new ResponseObserver.Builder<CheckInOutput>()
                .setSuccessCallback(output -> again[0] = output).setIgnoreRetcode(true).build());
        await(() -> again[0]);
        // retcode 1 marks the refusal: no coins are added, and the total stays at 1.
        assertEquals(1, again[0].retcode);
        assertEquals(0, again[0].pluscoins);
        assertEquals(1, again[0].currcoins);
    }
}
