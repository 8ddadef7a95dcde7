/*
 * Walks a math topic from the topic list through its video, knowledge and question tabs, and
 * checks that playing its video is counted. With student1 logged in, the topic list opens for
 * subject 1, and tapping a topic starts its detail page. On that page, the knowledge tab loads
 * HTML into a web view. The questions tab lists the questions, and its start button hands a
 * Homework2 with three questions to the next activity. The video tab opens the video activity, and
 * playing the video there raises the topic's count from "0次观看" to "1次观看", which the test sees by
 * reopening the detail page.
 */
package edu.evbetra.student.module.task;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.ui.TopicDetailActivity;
import edu.evbetra.student.module.task.ui.TopicStructActivity;
import edu.evbetra.student.module.task.ui.TopicVideoActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class TopicsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void aTopicShowsItsVideosKnowledgeAndQuestionsAndCountsAWatch() throws Exception {
        AppSteps.logInWithSubjects("student1");
        // the topics of math, as the study page opens them for its subject
        Intent structs = new Intent(StubServerApp.getAppContext(), TopicStructActivity.class).putExtra("subject_id", 1);
        TopicStructActivity struct = show(TopicStructActivity.class, structs);
        click(root(struct), "有理数");
        // The topic intent is kept so the detail page can be rebuilt later to read the watch count
        // again.
        Intent topicIntent = nextStarted(struct);
        TopicDetailActivity topic = show(TopicDetailActivity.class, topicIntent);
        // A topic not yet watched shows zero watches.
        await(() -> texts(root(topic)).containsAll(Arrays.asList("有理数", "有理数专题", "0次观看")));

        click(root(topic), "知识点");
        // The web view is checked for null before shadowOf, because it may not exist until the
        // knowledge tab is shown.
        await(() -> topic.findViewById(R.id.wv_knowledge) != null
                && shadowOf((WebView) topic.findViewById(R.id.wv_knowledge)).getLastLoadDataWithBaseURL() != null);
        WebView knowledge = topic.findViewById(R.id.wv_knowledge);
        assertTrue(shadowOf(knowledge).getLastLoadDataWithBaseURL().data.contains("整数和分数统称为有理数。"));

        click(root(topic), "题目");
        await(() -> texts(root(topic)).stream().anyMatch(text -> text.contains("是负数的是")));
        click(root(topic), "开始作业");
        // The practice travels in the FORWARD_DATA extra as a Homework2.
        Homework2 practice = (Homework2) nextStarted(topic).getSerializableExtra("FORWARD_DATA");
        assertEquals(3, practice.getQuestions().size());

        click(root(topic), "视频");
        click(root(topic), "有理数专题");
        TopicVideoActivity video = show(TopicVideoActivity.class, nextStarted(topic));
        // The 60-second duration is set before the tap below, so the player that starts gets it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        video.findViewById(R.id.video_bkg).performClick();
        // the watch is counted on the topic, as the topic shows when opened again
        await(() -> {
            // Each poll builds a new detail page from the kept intent, so the count is fetched
            // again. The inner await returns null until the page shows the video title, so a page
            // still loading is not read as a miss.
            TopicDetailActivity again = show(TopicDetailActivity.class, topicIntent);
            return await(() -> texts(root(again)).contains("有理数专题") ? texts(root(again)) : null).contains("1次观看");
        });
    }
}
