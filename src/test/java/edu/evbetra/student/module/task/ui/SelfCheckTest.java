package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.topWindow;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.statusOf;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.util.List;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.view.BorderView;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.TestCamera;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.api.input.TaskDetailInput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.utils.HomeworkDetailProvider;

/**
 * A retail student checks the answer sheet of a task he set himself: the sheet, marked by hand,
 * goes up to the cloud storage stand-in and the check reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class, shadows = TestCamera.class)
public class SelfCheckTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void aMarkedSheetIsUploadedWithItsCheck() throws Exception {
        MainActivity main = HomeworkScreens.main("student5").get();
        String task = "解方程 自批练习";
        await(() -> statusOf(root(main), task).equals("未完成"));
        PaperPhotoTest.handInSheet(main, "13_1", task);

        // its result, from the homework tab opened again, offers the check of the written answer
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        tapRow(root(again), task);
        TaskDetailActivity result = show(TaskDetailActivity.class, nextStarted(again));
        await(() -> result.findViewById(R.id.rl_start_check).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.rl_start_check).performClick();
        CheckWritenHomeWorkActivity check = show(CheckWritenHomeWorkActivity.class, nextStarted(result));

        // a stroke on the sheet once it has loaded, then 对
        BorderView sheet = await(() -> check.findViewById(R.id.borderview));
        long t = SystemClock.uptimeMillis();
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 120, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 140, 120, 0));
        assertTrue(sheet.hasContent());
        check.findViewById(R.id.tv_right).performClick();
        // all checked: the finish popup leads back
        await(() -> (View) topWindow().findViewById(R.id.tv_watch)).performClick();
        assertTrue(check.isFinishing());
        // the marked sheet went up first, then the check: the task is marked, all right, and its
        // answer's picture is the marked sheet, fetched back from the storage
        MainActivity checked = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        await(() -> statusOf(root(checked), task).equals("100%"));
        TaskDetailInput input = new TaskDetailInput();
        input.taskid = 13L;
        TaskDetailInfoOutput[] detail = new TaskDetailInfoOutput[1];
        ApiProvider.getTaskApi().getOneStudentOneTaskDetailInfo(input.toMap()).subscribe(d -> detail[0] = (TaskDetailInfoOutput) d);
        RQuestoin answer = new HomeworkDetailProvider(await(() -> detail[0])).getQuestionsByType("3").get(0);
        PicAndVoiceItem marked = ((List<PicAndVoiceItem>) answer.results.get(0).writeprocess).get(0);
        assertEquals(1, marked.hasteachermodify);
        assertTrue(marked.img, marked.img.startsWith(ApiConfig.imageUrl));
        assertNotNull(BitmapFactory.decodeStream(new URL(marked.img).openStream()));
    }
}
