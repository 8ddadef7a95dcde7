/*
 * Tests the news tab and an article's comments under Robolectric against a stub server. Each test
 * logs student1 in, opens the news tab and checks its newest-first order. It then taps one
 * article, replays the captured intent in ArticleDetailActivity, and waits until the title and a
 * known comment are shown. The article's comments carry state on the server between tests, so a
 * test compares counts with those it read before acting instead of with fixed numbers.
 */
package edu.evbetra.student.module.news;

import static edu.evbetra.student.Rows.row;
import static edu.evbetra.student.Rows.withText;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.logIn;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.news.ui.ArticleDetailActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class NewsTest {

    /**
     * The article opened in every test; its list position and its detail title are matched against
     * this text.
     */
    private static final String ARTICLE = "如何高效完成数学作业";
    /**
     * An existing comment on the article. Its showing marks the detail screen as loaded, and it is
     * the row whose thumbs and replies are used.
     */
    private static final String COMMENT = "很有用，谢谢老师！";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Logs student1 in, opens the news tab and there the article; returns the article's intent. */
    private Intent openArticleFromNewsTab() throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(access, "student1")).setup().get();
        main.findViewById(R.id.tv_news).performClick();
        View root = main.getWindow().getDecorView();
        // newest first
        List<String> shown = await(() -> texts(root).contains(ARTICLE) ? texts(root) : null);
        assertTrue(shown.indexOf("秋季运动会通知") < shown.indexOf("英语单词记忆的小技巧"));
        assertTrue(shown.indexOf("英语单词记忆的小技巧") < shown.indexOf(ARTICLE));
        row(root, ARTICLE).performClick();
        // The intent captured from the tap is returned, so a test can open the same article again.
        return nextStarted(main);
    }

    private static ArticleDetailActivity show(Intent article) throws Exception {
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, article).setup().get();
        // Both the title and the known comment must show, since the comments may arrive after the
        // article itself.
        await(() -> ARTICLE.equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString())
                && texts(detail.getWindow().getDecorView()).contains(COMMENT));
        return detail;
    }

    private static String commentCount(ArticleDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_article_reply_count)).getText().toString();
    }

    @Test
    public void anArticleOfTheNewsTabTakesAComment() throws Exception {
        Intent article = openArticleFromNewsTab();
        ArticleDetailActivity detail = show(article);
        // The count read before sending, so the check below holds whatever comments earlier tests
        // added.
        int before = Integer.parseInt(commentCount(detail));

        ((EditText) detail.findViewById(R.id.et_recommend)).setText("先看例题，这个办法好");
        detail.findViewById(R.id.tv_send).performClick();
        await(() -> texts(detail.getWindow().getDecorView()).contains("先看例题，这个办法好"));

        // opened again, the article counts the new comment
        assertEquals(String.valueOf(before + 1), commentCount(show(article)));
    }

    @Test
    public void aCommentIsThumbedUpAndDownAndTakesAReply() throws Exception {
        ArticleDetailActivity detail = show(openArticleFromNewsTab());
        View root = detail.getWindow().getDecorView();
        // The row is looked up by its comment text each time rather than kept, so a row that is
        // rebuilt after a tap is found again.
        String thumbs = ((TextView) row(root, COMMENT).findViewById(R.id.tv_thumb)).getText().toString();
        int before = Integer.parseInt(thumbs);

        row(root, COMMENT).findViewById(R.id.iv_thumb).performClick();
        await(() -> String.valueOf(before + 1).equals(
                ((TextView) row(root, COMMENT).findViewById(R.id.tv_thumb)).getText().toString()));
        // thumb taps are taken again a second after the last one was answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(root, COMMENT).findViewById(R.id.iv_thumb).performClick();
        // The second tap takes the thumb back, so the count returns to its value before the first
        // tap.
        await(() -> String.valueOf(before).equals(
                ((TextView) row(root, COMMENT).findViewById(R.id.tv_thumb)).getText().toString()));

        row(root, COMMENT).findViewById(R.id.tv_reply_count).performClick();
        // The reply list opens as a dialog, and its decor view holds the replies.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        View replies = dialog.getWindow().getDecorView();
        await(() -> texts(replies).contains("王老师 回复 李小红：加油！"));
        ((EditText) dialog.findViewById(R.id.et_recommend)).setText("谢谢王老师");
        dialog.findViewById(R.id.tv_send).performClick();
        await(() -> texts(replies).contains("张小明 回复 李小红：谢谢王老师"));
        // the article's list counts the reply too
        await(() -> withText(root, "2 回复") != null);
    }

    @Test
    public void aBlankCommentIsRefusedAndALongOneIsCutTo500() throws Exception {
        // Nothing is sent in this test; both refusals happen on the device side, so the toasts can
        // be read at once without waiting.
        ArticleDetailActivity detail = show(openArticleFromNewsTab());
        EditText box = detail.findViewById(R.id.et_recommend);
        box.setText("  ");
        // Two spaces count as empty, so blank text is refused like none.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // 501 NUL characters turned into the same character, one more than the limit.
        box.setText(new String(new char[501]).replace('\0', '好'));
        // The box keeps 500 of the 501 characters and shows the limit toast.
        assertEquals(500, box.length());
        assertEquals("评论最多500字", ShadowToast.getTextOfLatestToast());
    }
}
