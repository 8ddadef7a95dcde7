package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.IDetailQuestion;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.ui.adapter.RatioAdapter;

/** student2's stored math submissions: task 1 half right (1 of 3 marked questions wrong, 1 half), task 2 all right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class StatisticsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The text shown at the given distance from the label. */
    static String after(List<String> texts, String label, int distance) {
        return texts.get(texts.indexOf(label) + distance);
    }

    @Test
    public void subjectStatistics() throws Exception {
        MainActivity main = main("student2").get();
        View home = main.getWindow().getDecorView();
        // the homework page's header: rank in the class and the mean of the two tasks' rates (0.5 and 1)
        await(() -> texts(home).containsAll(Arrays.asList("班级排名：1", "平均正确率：75%")));
        main.findViewById(R.id.rl_ani).performClick();
        GradeStatisticsActivity stats = Robolectric.buildActivity(GradeStatisticsActivity.class, nextStarted(main)).setup().get();
        List<String> shown = await(() -> {
            List<String> t = texts(stats.getWindow().getDecorView());
            return t.contains("做对题数") ? t : null;
        });
        // student1 has done no math task, so student2 ranks first of the class's two
        assertEquals("1/2", after(shown, "班级排名", -1));
        assertEquals("75%", after(shown, "平均正确率", -1));
        assertEquals("2", after(shown, "测验任务", 1));
        assertEquals("3个", after(shown, "做对题数", 1));
        assertEquals("2个", after(shown, "做错题数", 1));
        assertEquals("2个", after(shown, "涉及知识点", 1));
    }

    @Test
    public void taskStatistics() throws Exception {
        MainActivity main = main("student2").get();
        tapRow(main.getWindow().getDecorView(), "第一章 有理数 课后练习");
        TaskDetailActivity result = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted(main)).setup().get();
        View resultScreen = result.getWindow().getDecorView();
        // 1 of the 3 marked questions right, the blanks half right: rate (1 + 0 + 0.5) / 3; the only one done;
        // the fourth still to be marked
        await(() -> texts(resultScreen).containsAll(Arrays.asList("共4题，待批改1题", "答对1题", "共2道错题")));
        String resultText = String.join("|", texts(resultScreen));
        assertTrue(resultText, resultText.contains("1/1 \n作业排名|50% \n正确率"));

        result.findViewById(R.id.tv_ani).performClick();
        DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class, nextStarted(result)).setup().get();
        View screen = diagnosis.getWindow().getDecorView();
        await(() -> texts(screen).contains("班级排名 1/1，超过了0名同学"));
        // the rate, the 900 s spent, and the knowledge points of the two wrong questions
        List<String> shown = texts(screen);
        assertTrue(shown.containsAll(Arrays.asList("50%\n我的正确率", "15分钟\n我的用时", "一元一次方程", "有理数的概念与运算")));
        // the server's text holds "%": the web view gets it as it is, not as URL-encoded data
        ShadowWebView.LoadDataWithBaseURL text = shadowOf((WebView) diagnosis.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL();
        assertNotNull("the diagnosis was loaded as URL-encoded data", text);
        assertTrue(text.data, text.data.contains("本次任务正确率50%，班级平均50%。"));
    }
}
