/*
 * Drives the lesson comment flow against the stub server: student1 searches math lessons, opens a
 * lesson's detail page, posts a comment, and then reopens the page to delete it. The helper show
 * builds the detail page from the same intent each time. It then waits until the page shows the
 * expected comment count, the chapter and the first comment, so each opening reads the server's
 * current state. The server is started once for the class and stopped after it, so the posted
 * comment stays on the server until the test deletes it. The last opening checks that the deletion
 * reached the server and not just the shown list.
 */
package edu.evbetra.student.module.task;

import static edu.evbetra.student.Rows.row;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.logIn;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.knowledge.ui.LessonSearchActivity;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.task.ui.OneLessonDetailActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class LessonCommentTest {

    /**
     * The comment the student posts; its text is used to find its row and to check later that it
     * is gone.
     */
    private static final String MINE = "移项要变号，记住了";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The lesson page once its detail and comments are shown. */
    private static OneLessonDetailActivity show(Intent lesson, String count) throws Exception {
        // setup() runs the activity through create, start and resume, so the page begins loading
        // its detail and comments here.
        OneLessonDetailActivity page = Robolectric.buildActivity(OneLessonDetailActivity.class, lesson).setup().get();
        TextView countView = page.findViewById(R.id.tv_comment_count);
        TextView chapter = page.findViewById(R.id.tv_chapter_info);
        // The count is matched exactly, so a call expecting "评论(2)" keeps waiting until the second
        // comment is counted, not only until some detail has loaded.
        await(() -> count.equals(countView.getText().toString()) && "3.1 从算式到方程".equals(chapter.getText().toString())
                && texts(page.getWindow().getDecorView()).contains("讲得很清楚。"));
        return page;
    }

    @Test
    public void aLessonCommentIsPostedListedAndDeleted() throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // The student logs in before any lesson screen is built.
        logIn(access, "student1");
        Subjects.Subject math = new Subjects.Subject();
        math.subjectId = 1;
        // The search is for subject 1 with the key "方程", and FORWARD_DATA carries an empty search
        // input.
        Intent search = new Intent().putExtra("subject", math).putExtra("SEARCH_KEY", "方程")
                .putExtra("FORWARD_DATA", new SearchSharedLessonInput());
        LessonSearchActivity found = Robolectric.buildActivity(LessonSearchActivity.class,
                search.setClass(access, LessonSearchActivity.class)).setup().get();
        View results = found.getWindow().getDecorView();
        // The tap waits for the result row to appear; the intent it starts is taken once and
        // reused for every opening of the lesson page.
        await(() -> row(results, "一元一次方程的解法")).performClick();
        Intent lesson = nextStarted(found);

        // Before posting, the server holds a single comment.
        OneLessonDetailActivity page = show(lesson, "评论(1)");
        ((EditText) page.findViewById(R.id.et_recommend)).setText(MINE);
        page.findViewById(R.id.tv_send).performClick();
        await(() -> texts(page.getWindow().getDecorView()).contains(MINE));
        // the points toast names the comment
        TextView points = await(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // This returns null while there is no toast or the toast has no custom view, so await
            // keeps polling until the points toast with its tv_msg text appears.
            return toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_msg);
        });
        assertEquals("发表评论，积分+2", points.getText().toString());

        // opened again: the server holds two comments; the own one can be deleted
        OneLessonDetailActivity again = show(lesson, "评论(2)");
        View root = again.getWindow().getDecorView();
        // The other student's comment shows no delete icon; only the comment posted here has one.
        assertEquals(View.GONE, row(root, "讲得很清楚。").findViewById(R.id.iv_delete).getVisibility());
        row(root, MINE).findViewById(R.id.iv_delete).performClick();
        // The test waits for the success toast before it checks that the row has left the list.
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(root).contains(MINE));

        // A third opening shows the count back at one, without the deleted comment.
        assertFalse(texts(show(lesson, "评论(1)").getWindow().getDecorView()).contains(MINE));
    }
}
