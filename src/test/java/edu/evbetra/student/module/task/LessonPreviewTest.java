/*
 * Checks that a lesson task's practice stays locked until the student has watched each of its
 * videos. The media player shadow reports every source as one second long, and watchToTheEnd moves
 * the main looper's clock two seconds ahead, so each started video plays through. The test logs in
 * student3, opens the lesson from the main page and taps the start button twice. Before the
 * videos, the tap gives a refusal toast and starts nothing; after both are played, it starts the
 * homework activity. Watch reports are counted through log lines under a fixed tag.
 */
package edu.evbetra.student.module.task;

import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.module.task.ui.OneLessonPreviewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class LessonPreviewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Plays the video to its end, as the clock runs. */
    private static void watchToTheEnd() {
        // Two seconds is more than the one-second duration set by the media info provider, so the
        // playing video reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theLessonTasksPracticeOpensOnlyAfterAllItsVideosAreWatched() throws Exception {
        // MediaInfo(1000, 0) means a duration of 1000 ms with no preparation delay, and it must be
        // set before any player loads a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student3")).setup().get();
        click(root(main), "正数和负数 微课");
        OneLessonPreviewActivity preview = Robolectric.buildActivity(OneLessonPreviewActivity.class, nextStarted(main)).setup().get();
        // the task, its two videos to pick from and its questions
        await(() -> texts(root(preview)).containsAll(Arrays.asList("正数和负数 微课", "作业说明：看完两段视频再做练习",
                "建议用时：10分钟", "共3题：选择题3题", "正数和负数（上）", "正数和负数（下）")));

        click(root(preview), "开始作业");
        assertEquals("请先看完视频再做作业", ShadowToast.getTextOfLatestToast());
        // The refusal also blocks navigation, so no activity has been started.
        assertNull(shadowOf(preview).getNextStartedActivity());

        // Tapping the video background plays the first video.
        preview.findViewById(R.id.video_bkg).performClick();
        watchToTheEnd();
        // Picking the second video from the list, then letting it play through, covers both of the
        // task's videos.
        click(root(preview), "正数和负数（下）");
        watchToTheEnd();
        // each video played was reported as a watch of the lesson
        await(() -> ShadowLog.getLogsForTag("====_ReportVideoWatch").size() == 2);

        click(root(preview), "开始作业");
        assertEquals(DoingHomeWorkActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
    }
}
