package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.find;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.page;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.statusOf;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.utils.HomeworkUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class DoHomeworkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** What the web views with the id under root were given to show, joined. */
    public static String pages(View root, int id) {
        StringBuilder out = new StringBuilder();
        if (root instanceof WebView && root.getId() == id) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) root).getLastLoadDataWithBaseURL();
            out.append(data == null ? "" : data.data);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(pages(((ViewGroup) root).getChildAt(i), id));
        }
        return out.toString();
    }

    @Test
    public void answerSubmitAndSeeTheMarkedResult() throws Exception {
        ActivityController<MainActivity> mainScreen = main("student1");
        MainActivity main = mainScreen.get();
        View list = main.getWindow().getDecorView();
        await(() -> statusOf(list, "数轴 小测").equals("未完成"));
        tapRow(list, "数轴 小测");

        Intent preview = nextStarted(main);
        assertEquals(HomeworkPreviewActivity.class.getName(), preview.getComponent().getClassName());
        HomeworkPreviewActivity previewActivity = Robolectric.buildActivity(HomeworkPreviewActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.bt_homework).performClick();

        Intent doing = nextStarted(previewActivity);
        DoingHomeWorkActivity doingActivity = Robolectric.buildActivity(DoingHomeWorkActivity.class, doing).setup().get();
        ViewPager pager = doingActivity.findViewById(R.id.vp_question);
        // question 1 (single choice, right answer A): tick A
        await(() -> find(page(doingActivity, 0), "A")).performClick();
        // question 2 (multiple choice, right answer A and C): tick only A, then submit
        pager.setCurrentItem(1);
        View page2 = await(() -> page(doingActivity, 1));
        find(page2, "A").performClick();
        find(page2, "提交").performClick();
        // both answered: none is counted as unanswered
        Dialog confirm = await(() -> ShadowDialog.getLatestDialog());
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定提交吗？"));
        confirm.findViewById(edu.evbetra.library.R.id.confirm_btn).performClick();

        // the server marks the answers; the app opens the result of the finished task
        Intent result = nextStarted(doingActivity);
        assertEquals(TaskDetailActivity.class.getName(), result.getComponent().getClassName());
        TaskDetailActivity resultActivity = Robolectric.buildActivity(TaskDetailActivity.class, result).setup().get();
        View resultScreen = resultActivity.getWindow().getDecorView();
        // one of two right: the counts, the student's rate, and the task's two circles green and red
        await(() -> texts(resultScreen).contains("答对1题"));
        assertTrue(texts(resultScreen).contains("共1道错题"));
        assertTrue(String.join("|", texts(resultScreen)).contains("50%"));
        assertEquals(R.drawable.circle_backgroud_green, shadowOf(find(resultScreen, "1").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle_backgroud_red, shadowOf(find(resultScreen, "2").getBackground()).getCreatedFromResId());

        // the wrong question: its text, and the student's answer A in red
        find(resultScreen, "2").performClick();
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, nextStarted(resultActivity)).setup().get();
        View detailScreen = detail.getWindow().getDecorView();
        await(() -> pages(detailScreen, R.id.student_answer).contains("我的答案"));
        assertTrue(pages(detailScreen, R.id.question_content).contains("<p>下列各数中，是正数的有（　）</p>"));
        assertTrue(pages(detailScreen, R.id.student_answer).contains("<span style=\"color:#ff3333\">A </span>"));

        // back on the list the task shows as finished, with its correct rate
        mainScreen.pause().resume();
        await(() -> statusOf(list, "数轴 小测").equals("50%"));
    }

    @Test
    public void aFormulaBlankIsAnsweredInTheFormulaEditor() throws Exception {
        MainActivity main = main("student3").get();
        tapRow(main.getWindow().getDecorView(), "平方根 小测");
        HomeworkPreviewActivity preview = Robolectric.buildActivity(HomeworkPreviewActivity.class, nextStarted(main)).setup().get();
        preview.findViewById(R.id.bt_homework).performClick();
        DoingHomeWorkActivity doing = Robolectric.buildActivity(DoingHomeWorkActivity.class, nextStarted(preview)).setup().get();

        // the blank's right answer is MathML: a tap opens the formula editor, the app's packaged page, with no answer
        RecyclerView blanks = await(() -> page(doing, 0)).findViewById(R.id.rv_answer);
        page(doing, 0).findViewById(R.id.iv_toogle).performClick();
        await(() -> blanks.getChildAt(0)).performClick();
        WebView editor = (WebView) ((ViewGroup) await(() -> dialogView(R.id.container))).getChildAt(0);
        assertEquals("file:///android_asset/formula/fe.html", shadowOf(editor).getLastLoadedUrl());
        assertNotNull(doing.getAssets().open("formula/fe.html"));

        // the page hands back the square root of 2: the blank holds and shows it, and opens it again to edit
        ((MathInputDialog) shadowOf(editor).getJavascriptInterface("stub"))
                .onGetMathResult("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msqrt><mn>2</mn></msqrt></math>");
        await(() -> pages(blanks, R.id.math_view).contains("<math><msqrt><mn>2</mn></msqrt></math>"));
        blanks.getChildAt(0).performClick();
        await(() -> shadowOf(editor).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:t_load('<math><msqrt><mn>2</mn></msqrt></math>')", shadowOf(editor).getLastLoadedUrl());

        // handed in, the server marks it right
        submit(doing);
        TaskDetailActivity result = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted(doing)).setup().get();
        await(() -> texts(result.getWindow().getDecorView()).contains("答对1题"));
    }

    /** Submits what is answered through the answer card, confirming the app's question. */
    static void submit(DoingHomeWorkActivity doing) throws Exception {
        doing.findViewById(R.id.tv_answer_card).performClick();
        await(() -> dialogView(R.id.bt_submit)).performClick();
        await(() -> dialogView(edu.evbetra.library.R.id.confirm_btn)).performClick();
    }

    /** The view of the latest dialog with the id, or null. */
    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void aSecondSubmissionShowsTheServersRefusal() throws Exception {
        // student3 starts task 4 twice, as from two phones
        MainActivity main = main("student3").get();
        TaskInfo task = new TaskInfo();
        task.taskid = 4;
        HomeworkUtils.openTask(main, task);
        HomeworkPreviewActivity preview = Robolectric.buildActivity(HomeworkPreviewActivity.class, nextStarted(main)).setup().get();
        preview.findViewById(R.id.bt_homework).performClick();
        Intent doing = nextStarted(preview);
        DoingHomeWorkActivity first = Robolectric.buildActivity(DoingHomeWorkActivity.class, doing).setup().get();
        DoingHomeWorkActivity second = Robolectric.buildActivity(DoingHomeWorkActivity.class, doing).setup().get();

        submit(first);
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // the server refuses the second answer as already handed in: its message shows and the result opens
        submit(second);
        await(() -> "该任务已经提交过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TaskDetailActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }
}
