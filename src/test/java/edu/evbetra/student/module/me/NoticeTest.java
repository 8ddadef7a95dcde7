/*
 * Tests the notice page reached from the Me tab of the main screen. It covers the unread counts
 * and newest previews, opening a class notice, a homework notice and a comment message, and the
 * main screen's red dot. Each test logs a different student in, builds MainActivity from the
 * returned intent and keeps it in main, which the helpers read. Screens opened by taps are built
 * from intents read with nextStarted, and await polls until the stub server's answers are drawn.
 * Pausing and resuming the page makes it load its counts again.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.Rows.row;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.logIn;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.ui.HomeworkPreviewActivity;
import edu.evbetra.student.module.me.ui.MeFragment;
import edu.evbetra.student.module.me.ui.MessageDetailActivity;
import edu.evbetra.student.module.me.ui.NoticeDetailActivity;
import edu.evbetra.student.module.me.ui.NoticeMessageActivity;
import edu.evbetra.student.module.me.ui.NoticeMessageFragmnetActivity;
import edu.evbetra.student.utils.AppUtils;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class NoticeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * Set by logInTo and read by openNoticesFromMeTab and by the tests, so logInTo must run first
     * in each test.
     */
    private MainActivity main;

    private MainActivity logInTo(String student) throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // The intent returned by logIn starts the main screen, which is stored in main as well as
        // returned.
        return main = Robolectric.buildActivity(MainActivity.class, logIn(access, student)).setup().get();
    }

    /** The notice page, opened from the Me tab of the main screen. */
    private ActivityController<NoticeMessageActivity> openNoticesFromMeTab() throws Exception {
        // Switching to the Me tab creates the fragment whose notice row is awaited next; await
        // returns the row once it exists.
        main.findViewById(R.id.tv_me).performClick();
        await(() -> main.<View>findViewById(R.id.rl_notice)).performClick();
        // The controller is returned instead of the activity so that tests can pause and resume
        // the page later.
        return Robolectric.buildActivity(NoticeMessageActivity.class, nextStarted(main)).setup();
    }

    private static String shown(View root, int id) throws Exception {
        TextView view = root.findViewById(id);
        // A hidden label reads as "", so an absent count and a hidden one compare the same way.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Taps the list row showing the text; returns the screen that opens. */
    private static Intent open(Activity list, String text) throws Exception {
        // The row may appear only after the list loads, so it is awaited before the tap.
        await(() -> row(list.getWindow().getDecorView(), text)).performClick();
        return nextStarted(list);
    }

    @Test
    public void aNoticeOpenedIsReadAndNoLongerCounted() throws Exception {
        logInTo("student1");
        // student1 starts with unread items, so the red dot must show before any notice is read.
        await(() -> main.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        ActivityController<NoticeMessageActivity> page = openNoticesFromMeTab();
        // The counts and previews sit near the top of the page; the decor view covers the whole
        // window, so it finds them all.
        View header = page.get().getWindow().getDecorView();
        // the message row counts and previews comment messages only: student1 has none
        await(() -> "1".equals(shown(header, R.id.tv_notice_count)) && "".equals(shown(header, R.id.tv_message_count))
                && texts(header).contains("王老师布置了作业：第一章 有理数 课后练习") && "".equals(shown(header, R.id.tv_messageContent)));
        // The Me fragment is found by the tag made from its canonical class name. Its unread count
        // is saved as the baseline for the check after the homework notice is read.
        View me = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getCanonicalName()).getView();
        String unread = shown(me, R.id.tv_unread_count);

        // the class notice, opened, shows its teacher, subject and weekday
        page.get().findViewById(R.id.view_notice).performClick();
        // Tapping the class notice row opens the notice list, which is built from the intent the
        // page started.
        NoticeMessageFragmnetActivity notices = Robolectric.buildActivity(NoticeMessageFragmnetActivity.class,
                nextStarted(page.get())).setup().get();
        // The detail screen is built from the intent started by tapping the row that shows the
        // teacher's name.
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                open(notices, "王老师")).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(
                Arrays.asList("王老师", "数学", "2024年9月2日 周一 09:00")));

        // a homework notice opened from the list opens its task and is read too: the Me tab counts one less
        row(header, "王老师布置了作业：第一章 有理数 课后练习").performClick();
        // The homework notice opens the homework preview screen instead of a notice detail.
        assertEquals(HomeworkPreviewActivity.class.getName(), nextStarted(page.get()).getComponent().getClassName());
        // unread must be a visible number here, because parseInt throws on "". A baseline of 3
        // would be expected to become 2.
        await(() -> String.valueOf(Integer.parseInt(unread) - 1).equals(shown(me, R.id.tv_unread_count)));
        // Pausing and resuming the page makes it read its counts again, and after that both counts
        // must be hidden.
        page.pause().resume();
        await(() -> "".equals(shown(header, R.id.tv_notice_count)) && "".equals(shown(header, R.id.tv_message_count)));
    }

    @Test
    public void aCommentMessageOpensTheCommentWithItsReplies() throws Exception {
        // Unlike student1, student2 has one comment message.
        logInTo("student2");
        ActivityController<NoticeMessageActivity> page = openNoticesFromMeTab();
        View header = page.get().getWindow().getDecorView();
        // the count and the newest message come by two requests; the homework notices are not counted
        await(() -> "1".equals(shown(header, R.id.tv_message_count))
                && "回复了你的评论：加油！".equals(shown(header, R.id.tv_messageContent)));

        // The message row opens the same list activity as the notice row, here listing messages.
        page.get().findViewById(R.id.view_message).performClick();
        NoticeMessageFragmnetActivity messages = Robolectric.buildActivity(NoticeMessageFragmnetActivity.class,
                nextStarted(page.get())).setup().get();
        // The row text joins the teacher's name and the message with a full-width colon.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                open(messages, "王老师：回复了你的评论：加油！")).setup().get();
        // comments only: the homework notices, messages too, are not listed
        assertFalse(String.join("|", texts(messages.getWindow().getDecorView())).contains("布置了作业"));
        // The detail screen shows the comment's topic, the student's comment and the teacher's
        // reply.
        await(() -> texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "如何高效完成数学作业", "很有用，谢谢老师！", "王老师 回复 李小红：加油！")));

        page.pause().resume();
        // After resuming, the message that was read is no longer counted.
        await(() -> "".equals(shown(header, R.id.tv_message_count)));
    }

    @Test
    public void theMainScreensRedDotFollowsTheUnreadCount() throws Exception {
        logInTo("student3");
        View dot = main.findViewById(R.id.red_dot);
        // The broadcast carries the unread count: 0 hides the dot, and 2 shows it again.
        AppUtils.sendRedDotBroadcast(main, 0);
        await(() -> dot.getVisibility() == View.GONE);
        AppUtils.sendRedDotBroadcast(main, 2);
        await(() -> dot.getVisibility() == View.VISIBLE);
    }
}
