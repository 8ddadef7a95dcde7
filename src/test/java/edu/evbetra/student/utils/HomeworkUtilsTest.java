/*
 * Checks how HomeworkUtils turns server question data into Question objects and judges answers. It
 * covers choice and blank questions built from a wrong-question record, a task detail converted
 * into an ordered homework, a question id above ten million, and a task the server refuses. The
 * tests that open tasks sign in against the stub server, which is started once for the class.
 */
package edu.evbetra.student.utils;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo.ErrorQuestionDetail;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.TaskDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class HomeworkUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * Builds a minimal wrong-question record: only the type code and answer vary, with four
     * options, id 1006 and empty content.
     */
    static ErrorQuestionDetail wrongQuestion(int type, String answer) {
        ErrorQuestionDetail d = new ErrorQuestionDetail();
        d.t = type;
        d.answer = answer;
        d.choicecount = 4;
        d.id = 1006;
        d.content = "";
        return d;
    }

    /** Ticks exactly the options, as the choice views do. */
    static void tick(SubQuestion sub, int... options) {
        // Every slot is cleared first, so ticks from an earlier call never remain; the list
        // length, four here, comes from the sub-question.
        for (int i = 0; i < sub.getStudentAnswer().size(); i++) sub.getStudentAnswer().set(i, "");
        // "1" marks a ticked option and "" an unticked one; an option index past the list size
        // throws.
        for (int o : options) sub.getStudentAnswer().set(o, "1");
    }

    @Test
    public void choiceAnswersAreMarkedAndJoined() throws Exception {
        // a wrong question of the book, right options A and C
        Question q = HomeworkUtils.toQuestion(wrongQuestion(1, "0|2"), 1);
        SubQuestion sub = q.mSubQuestions.get(0);
        assertEquals("choice", q.type);
        // There is one slot per option, four from choicecount, with "1" at the right indexes 0 and
        // 2.
        assertEquals(Arrays.asList("1", "", "1", ""), sub.getRightAnswer());
        // Two right options make the question multiple choice; the last assertion shows that a
        // single right option makes it single choice.
        assertFalse(sub.isSingleChoice());

        tick(sub, 0, 2);
        assertTrue(q.isAllSubQuestionRight());
        // Joining the ticked indexes gives the same "0|2" form as the stored answer.
        assertEquals("0|2", HomeworkUtils.joinCheckedIndexes(sub.getStudentAnswer()));
        // what is sent to the server: the ticked option indexes
        assertEquals(Arrays.asList(0, 2), ((Map<?, ?>) q.collectResult().get(0)).get("answer"));

        tick(sub, 0);
        // A ticked subset of the right options counts as wrong, and so does no tick at all.
        assertFalse(q.isAllSubQuestionRight());
        tick(sub);
        assertFalse(q.isAllSubQuestionRight());
        assertEquals("", HomeworkUtils.joinCheckedIndexes(sub.getStudentAnswer()));

        assertTrue(HomeworkUtils.toQuestion(wrongQuestion(1, "1"), 1).mSubQuestions.get(0).isSingleChoice());
    }

    @Test
    public void blanksAcceptEachListedForm() throws Exception {
        // Type 2 takes its answer as a JSON list of sub-questions, and each "correct" entry holds
        // accepted forms separated by "$#$".
        Question q = HomeworkUtils.toQuestion(wrongQuestion(2,
                "[{\"qtype\": 2, \"num\": 1, \"subcontent\": {\"title\": \"\", \"opts\": [], \"correct\": [\"2$#$x=2\"]}},"
                        + "{\"qtype\": 3, \"num\": 1, \"subcontent\": {\"title\": \"\", \"opts\": [], \"correct\": []}}]"), 1);
        // Blank questions keep their numeric type "2", while choice questions above became
        // "choice".
        assertEquals("2", q.type);
        SubQuestion blank = q.mSubQuestions.get(0);
        // the solve part has no stored answer: a person marks it, it never makes the question wrong
        assertTrue(q.mSubQuestions.get(1).isSubjective());
        // " 2 " passing shows that spaces around the answer are ignored.
        for (String right : new String[]{"2", "x=2", " 2 "}) {
            blank.getStudentAnswer().set(0, right);
            assertTrue(right, q.isAllSubQuestionRight());
        }
        // "2x=2" fails although it ends in "x=2", so an answer must equal an accepted form and not
        // just contain one; empty also fails.
        for (String wrong : new String[]{"", "3", "2x=2"}) {
            blank.getStudentAnswer().set(0, wrong);
            assertFalse(wrong, q.isAllSubQuestionRight());
        }
        // an answer that is not the sub-question list gives an empty question
        assertNull(HomeworkUtils.toQuestion(wrongQuestion(2, "x=2"), 1).mSubQuestions);
    }

    @Test
    public void aTaskDetailBecomesTheQuestionsToAnswer() throws Exception {
        MainActivity main = main("student2").get();
        TaskInfo task = new TaskInfo();
        task.taskid = 1;
        HomeworkUtils.openTask(main, task);
        // the task is done: the result screen gets the task detail
        Intent result = nextStarted(main);
        assertEquals(TaskDetailActivity.class.getName(), result.getComponent().getClassName());
        // The task detail travels to the result screen as the Serializable extra "subject".
        TaskDetailInfoOutput detail = (TaskDetailInfoOutput) result.getSerializableExtra("subject");

        Homework2 homework = HomeworkUtils.convertTaskDetail(detail, task);
        // convertTaskDetail also writes the suggested time into the TaskInfo passed to it.
        assertEquals(20.0, task.suggest_time, 0);
        List<String> shown = new ArrayList<>();
        for (Question q : homework.getQuestions()) {
            // Each line holds the id, the type and the first sub-question's right answer, so order
            // and content are checked in one comparison.
            shown.add(q.id + " " + q.type + " " + q.mSubQuestions.get(0).getRightAnswer());
        }
        // choice questions first, then the types in their order, each in the task's order
        assertEquals(Arrays.asList("1001 choice [, , 1, ]", "1002 choice [, 1, , ]", "1003 2 [2, 4]", "1004 3 []"), shown);
        // The type 3 question's first sub-question requires the working to be shown.
        assertTrue(homework.getQuestions().get(3).mSubQuestions.get(0).requireProcess());
    }

    @Test
    public void aQuestionWithAnEightDigitIdIsKept() throws Exception {
        main("student2"); // the login gives the order of the question types
        // a task detail as the server sends it and Retrofit's Gson reads it, its first question id past 10,000,000
        TaskDetailInfoOutput detail = new Gson().fromJson("{\"retcode\": 0, \"subject_id\": 1,"
                + " \"questionlist\": [{\"id\": 12345678, \"type\": \"choice\"}, {\"id\": 1001, \"type\": \"choice\"}],"
                + " \"questions\": {\"choice\": {"
                + "\"12345678\": {\"id\": 12345678, \"subjectid\": 1, \"level\": 1, \"type\": 1, \"choicecount\": 4, \"answer\": [1]},"
                + " \"1001\": {\"id\": 1001, \"subjectid\": 1, \"level\": 1, \"type\": 1, \"choicecount\": 4, \"answer\": [2]}}},"
                + " \"task_detail_info\": {\"suggestspendtime\": 20}}", TaskDetailInfoOutput.class);

        // A fresh TaskInfo is enough because no task is opened here.
        Homework2 homework = HomeworkUtils.convertTaskDetail(detail, new TaskInfo());
        List<String> shown = new ArrayList<>();
        for (Question q : homework.getQuestions()) {
            shown.add(q.id + " " + q.type + " " + q.mSubQuestions.get(0).getRightAnswer());
        }
        // The eight-digit id keeps its exact value and questionlist order is kept; the answer [1]
        // marks slot 1 of the four.
        assertEquals(Arrays.asList("12345678 choice [, 1, , ]", "1001 choice [, , 1, ]"), shown);
    }

    @Test
    public void aTaskTheServerRefusesShowsItsMessage() throws Exception {
        // task 4 belongs to another class
        MainActivity main = main("student1").get();
        TaskInfo task = new TaskInfo();
        task.taskid = 4;
        List<TaskInfo> refused = new ArrayList<>();
        // The refusal callback gets the task and the response, but the test keeps only the task.
        HomeworkUtils.openTaskDetail(main, task, (taskInfo, response) -> refused.add(taskInfo));
        // The callback arrives after the server replies, so the test waits for it.
        await(() -> !refused.isEmpty());
        assertSame(task, refused.get(0));
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        // No screen is started for a refused task; only the server's message is shown as a toast.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
