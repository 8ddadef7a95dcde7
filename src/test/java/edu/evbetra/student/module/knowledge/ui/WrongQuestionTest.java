/*
 * Follows wrong answers through the wrong-question book and through a submitted task's wrong list,
 * with a stub server started once for the class. Screens are opened by tapping, reading the intent
 * with nextStarted and building the next activity with Robolectric. Results the system would
 * deliver on return are handed back by hand. rowStarting, list and shown find rows and text, so
 * each test can check that a corrected question leaves its list and that the counts change.
 */
package edu.evbetra.student.module.knowledge.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.find;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.page;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.module.task.ui.FailedQuestionActivity;
import edu.evbetra.student.module.task.ui.TaskDetailActivity;
import edu.evbetra.student.utils.HomeworkUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class WrongQuestionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The list row whose first text starts so, or null. */
    static View rowStarting(View root, String start) {
        // Texts are scanned in the order texts returns them, and the first one starting with the
        // prefix picks the row.
        for (String text : texts(root)) {
            if (text.startsWith(start)) return row(root, text);
        }
        return null;
    }

    @Test
    public void wrongAnswersAreListedAndACorrectedOneMoves() throws Exception {
        // student2 submitted the math tasks with two wrong answers
        MainActivity main = main("student2").get();
        main.findViewById(R.id.tv_knowledge).performClick();
        // The wrong-question entry exists only after the knowledge tab has loaded, so it is
        // awaited before the tap.
        await(() -> main.findViewById(R.id.error_question) != null);
        main.findViewById(R.id.error_question).performClick();
        Intent home = nextStarted(main);
        assertEquals(ErrorQuestionHomeActivity.class.getName(), home.getComponent().getClassName());
        ErrorQuestionHomeActivity homeActivity = Robolectric.buildActivity(ErrorQuestionHomeActivity.class, home).setup().get();
        // Texts are joined with | so the count phrase is found even inside a longer text view.
        await(() -> String.join("|", texts(homeActivity.getWindow().getDecorView())).contains("已订正0道，未订正2道"));

        homeActivity.findViewById(R.id.bt_start).performClick();
        // The controller is kept so the book can be paused and resumed around the practice, as
        // when another screen covers it.
        ActivityController<ErrorQuestionActivity> bookScreen = Robolectric.buildActivity(ErrorQuestionActivity.class, nextStarted(homeActivity)).setup();
        ErrorQuestionActivity book = bookScreen.get();
        View screen = book.getWindow().getDecorView();
        await(() -> texts(screen).contains("未订正2道"));
        String question = "1、方程 2x + 1 = 5 的解是（　）";
        View wrong = await(() -> rowStarting(screen, question));
        // Each row has its own correct button, which starts a practice of that question.
        wrong.findViewById(R.id.tv_correct).performClick();

        // practise it again with the right answer B; the app marks it corrected
        Intent practice = nextStarted(book);
        bookScreen.pause();
        assertEquals(DoingHomeWorkActivity.class.getName(), practice.getComponent().getClassName());
        DoingHomeWorkActivity doing = Robolectric.buildActivity(DoingHomeWorkActivity.class, practice).setup().get();
        View page = await(() -> page(doing, 0));
        find(page, "B").performClick();
        find(page, "提交").performClick();
        await(() -> ShadowDialog.getLatestDialog()).findViewById(edu.evbetra.library.R.id.confirm_btn).performClick();
        // The practice finishes itself after the confirm, which is awaited before the result goes
        // back to the book.
        await(doing::isFinishing);

        // back on the wrong-question book it has moved from the uncorrected list to the corrected one
        shadowOf(book).receiveResult(practice, Activity.RESULT_OK, null);
        bookScreen.resume();
        await(() -> texts(screen).containsAll(Arrays.asList("未订正1道", "已订正1道")));
        assertNotNull(rowStarting(list(book, 1), question));
        assertNull(rowStarting(list(book, 0), question));

        // a retail student (no school), whose book the app asks for grade 0, finds the question there too
        MainActivity retail = main("student5").get();
        retail.findViewById(R.id.tv_knowledge).performClick();
        await(() -> retail.<View>findViewById(R.id.error_question)).performClick();
        ErrorQuestionActivity retailBook = Robolectric.buildActivity(ErrorQuestionActivity.class, nextStarted(retail)).setup().get();
        await(() -> rowStarting(list(retailBook, 0), question));
    }

    /** The view of the book's list of uncorrected (0) or corrected (1) questions. */
    static View list(ErrorQuestionActivity book, int correctStatus) {
        // Fragments are told apart by the correctStatus argument they were created with; the
        // result is null if none matches.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("correctStatus") == correctStatus) return f.getView();
        }
        return null;
    }

    @Test
    public void theResultOfASubmittedTaskListsItsWrongQuestionsToCorrect() throws Exception {
        // student2's English task, opened as from a notice
        MainActivity main = main("student2").get();
        // openWrongList waits for this count text, so a count of 2 is checked before the list
        // opens.
        FailedQuestionActivity failed = openWrongList(main, "共2道错题");
        View screen = failed.getWindow().getDecorView();
        // the wrong choice and the wrong blank, not the right choice
        await(() -> texts(screen).contains("2、"));
        assertTrue(shown(screen).contains("He ____ to school every day."));
        assertTrue(shown(screen).contains("写出 child 的复数形式"));
        // The correctly answered choice in the same task is not listed.
        assertFalse(shown(screen).contains("There ____ two books"));

        // correcting the choice with B: once the server has it, it leaves the list
        View wrong = await(() -> rowStarting(screen, "He ____"));
        wrong.findViewById(R.id.tv_correct).performClick();
        // No result is handed back and the list is not paused here; the await below expects the
        // list to drop the question by itself.
        DoingHomeWorkActivity doing = Robolectric.buildActivity(DoingHomeWorkActivity.class, nextStarted(failed)).setup().get();
        View page = await(() -> page(doing, 0));
        find(page, "B").performClick();
        find(page, "提交").performClick();
        await(() -> !shown(screen).contains("He ____ to school every day."));
        assertTrue(shown(screen).contains("写出 child 的复数形式"));

        // opened again, the task counts and lists only the wrong question still to correct
        View again = openWrongList(main, "共1道错题").getWindow().getDecorView();
        await(() -> shown(again).contains("写出 child 的复数形式"));
        assertFalse(shown(again).contains("He ____ to school every day."));
    }

    /** Opens student2's English task as from a notice, waits for its wrong count, and opens its wrong list. */
    static FailedQuestionActivity openWrongList(MainActivity main, String count) throws Exception {
        // Only the task id is set; openTask must start TaskDetailActivity for this submitted task,
        // as asserted below.
        TaskInfo task = new TaskInfo();
        task.taskid = 3;
        HomeworkUtils.openTask(main, task);
        Intent result = nextStarted(main);
        assertEquals(TaskDetailActivity.class.getName(), result.getComponent().getClassName());
        TaskDetailActivity resultActivity = Robolectric.buildActivity(TaskDetailActivity.class, result).setup().get();
        // The count must equal one whole text on the detail screen, since contains is checked on
        // the list of texts.
        await(() -> texts(resultActivity.getWindow().getDecorView()).contains(count));
        resultActivity.findViewById(R.id.tv_error).performClick();
        return Robolectric.buildActivity(FailedQuestionActivity.class, nextStarted(resultActivity)).setup().get();
    }

    static String shown(View screen) {
        // Joining lets callers test for a phrase that is only part of a text, while the separator
        // keeps neighbouring texts from running together into a false match.
        return String.join("|", texts(screen));
    }
}
