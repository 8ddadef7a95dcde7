package edu.evbetra.student.module.knowledge;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.ui.BookDetailActivity;
import edu.evbetra.student.module.knowledge.ui.BookQuestionListActivity;
import edu.evbetra.student.module.knowledge.ui.StudentBookExplainActivity;
import edu.evbetra.student.module.knowledge.ui.StudentLessonTreeActivity;
import edu.evbetra.student.module.knowledge.ui.StudentPracticeActivity;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.view.RatingBar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class PracticeByBookTest {

    /**
     * One server serves both tests and keeps what each writes. The first test passes only unit
     * 1.1, and the second only fails unit 1.2, so the counts each test expects hold in either
     * order.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The chapter tree of the first volume of the math book, picked as the student does. */
    private static StudentLessonTreeActivity openMathBook() throws Exception {
        // Waits until the knowledge subjects are loaded, which the practice screen needs in order
        // to show math as chosen.
        AppSteps.logInWithSubjects("student1");
        StudentPracticeActivity practice = show(StudentPracticeActivity.class, null);
        // the knowledge subject (math) is chosen already; version, grade and volume are picked
        await(() -> texts(root(practice)).contains("数学"));
        // Each pair taps a picker's label, then the option it shows; click waits for the option to
        // appear.
        for (String[] pick : new String[][]{{"版本", "人教版"}, {"年级", "七年级"}, {"册次", "上册"}}) {
            click(root(practice), pick[0]);
            click(root(practice), pick[1]);
        }
        click(root(practice), "开始学习");
        // Kept so that the test can open the tree again later and see a fresh load from the
        // server.
        lastTree = nextStarted(practice);
        return show(StudentLessonTreeActivity.class, lastTree);
    }

    /**
     * Set on every call to openMathBook, so it always holds the intent of the tree opened last.
     */
    private static Intent lastTree;

    /** The unit's lesson, opened from its chapter in the tree. */
    private static StudentBookExplainActivity openUnit(StudentLessonTreeActivity tree, String chapter, String unit)
            throws Exception {
        // The unit's row is shown only once its chapter is expanded; click waits for it.
        click(root(tree), chapter);
        click(root(tree), unit);
        return show(StudentBookExplainActivity.class, nextStarted(tree));
    }

    /** Answers the one question of the level with the option and submits. */
    private static BookDetailActivity practise(StudentBookExplainActivity explain, String level, String option)
            throws Exception {
        click(root(explain), level);
        DoingHomeWorkActivity doing = show(DoingHomeWorkActivity.class, nextStarted(explain));
        click(root(doing), option);
        click(root(doing), "提交");
        // The submit asks for confirmation in a dialog, so the button is looked for in the
        // dialog's own window rather than under the screen's root.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        return show(BookDetailActivity.class, nextStarted(doing));
    }

    private static View unitRow(Activity tree, String unit) {
        // The parent of the unit's name is the row that also holds the unit's pass count and its
        // RatingBar.
        return (View) AppSteps.find(root(tree), unit).getParent();
    }

    @Test
    public void aPassedLevelOfAUnitCountsInItsChapterTree() throws Exception {
        StudentLessonTreeActivity tree = openMathBook();
        click(root(tree), "第一章 有理数");
        await(() -> texts(unitRow(tree, "1.1 正数和负数")).contains("0人过关"));

        StudentBookExplainActivity explain = openUnit(tree, "第一章 有理数", "1.1 正数和负数");
        // the unit's lesson with its videos, stars of the levels it has, and its chapter
        await(() -> texts(root(explain)).containsAll(Arrays.asList("正数和负数", "1.1 正数和负数", "正数和负数（上）")));

        // With the seed data, C passes this level: the result screen shows one student passed and
        // an answer card with one question.
        BookDetailActivity detail = practise(explain, "基础", "C");
        await(() -> texts(root(detail)).containsAll(Arrays.asList("已有1位同学通过本关", "答题卡（共1题）")));
        // "1" is the number of the question on the answer card; tapping it opens the list that
        // shows the answer given.
        click(root(detail), "1");
        BookQuestionListActivity answers = show(BookQuestionListActivity.class, nextStarted(detail));
        await(() -> texts(root(answers)).contains("C"));

        // the tree, opened again, shows the passed level as the unit's star and the student as passed
        StudentLessonTreeActivity again = show(StudentLessonTreeActivity.class, lastTree);
        // The reopened tree starts collapsed, so the chapter is expanded again before its rows are
        // read.
        click(root(again), "第一章 有理数");
        await(() -> texts(unitRow(again, "1.1 正数和负数")).contains("1人过关"));
        RatingBar stars = unitRow(again, "1.1 正数和负数").findViewById(R.id.ratingBar);
        // One passed level gives exactly one star; the delta of zero allows no rounding.
        assertEquals(1f, stars.getRating(), 0f);
        assertTrue(texts(unitRow(again, "1.2 有理数")).contains("0人过关"));
    }

    @Test
    public void aWrongAnswerFailsTheLevelAndALevelWithoutQuestionsSaysSo() throws Exception {
        StudentBookExplainActivity explain = openUnit(openMathBook(), "第一章 有理数", "1.2 有理数");
        await(() -> texts(root(explain)).contains("数轴"));
        // This level has no questions, so the screen shows a toast and starts no activity.
        click(root(explain), "巩固");
        assertEquals("暂无练习题", ShadowToast.getTextOfLatestToast());

        // B fails here: the result screen lists the student's B beside the correct A, and the pass
        // count stays at zero.
        BookDetailActivity detail = practise(explain, "基础", "B");
        // the failed level lists the student's answer beside the right one
        await(() -> texts(root(detail)).containsAll(Arrays.asList("已有0位同学通过本关", "B", "A")));
    }
}
