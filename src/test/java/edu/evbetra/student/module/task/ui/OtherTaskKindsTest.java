package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.row;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.statusOf;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.utils.HomeworkUtils;

/** student4's tasks of other kinds: follow-reading, read-aloud, and one delivered by a parent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class OtherTaskKindsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Opens the task as from a notice; returns the main screen it was opened from. */
    static MainActivity open(long taskId) throws Exception {
        MainActivity main = main("student4").get();
        TaskInfo task = new TaskInfo();
        task.taskid = taskId;
        HomeworkUtils.openTask(main, task);
        return main;
    }

    @Test
    public void aFollowReadingTaskOpensToBeRead() throws Exception {
        MainActivity main = open(8);
        FollowPreviewActivity preview = show(FollowPreviewActivity.class, nextStarted(main));
        assertTrue(texts(root(preview)).contains("Unit 1 课文跟读"));
        // (the reading screen is not set up here: its microphone check asks Robolectric's AudioRecord for
        // a stereo buffer, and the size that it gives is no whole number of frames)
        preview.findViewById(R.id.bt_homework).performClick();
        assertEquals(FollowActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
    }

    @Test
    public void aHandedInReadAloudTaskListsItsRecording() throws Exception {
        MainActivity main = open(9);
        ReadDetailActivity detail = show(ReadDetailActivity.class, nextStarted(main));
        RecyclerView records = detail.findViewById(R.id.rv_records);
        assertEquals(1, records.getAdapter().getItemCount());
        // handed in as 95 s: listed with that length, its seek bar running to it in the player's milliseconds
        assertEquals("00:01:35", ((TextView) records.getChildAt(0).findViewById(R.id.time)).getText().toString());
        assertEquals(95000, ((SeekBar) records.getChildAt(0).findViewById(R.id.id_sb_bar)).getMax());
    }

    @Test
    public void aTaskFromAParentOpensItsResult() throws Exception {
        MainActivity main = main("student4").get();
        View list = root(main);
        // a handed-in practice delivered by a parent: listed with the parent's label, its preview opens
        // the parent-task result
        String name = "有理数 家长练习";
        await(() -> statusOf(list, name).equals("50%"));
        assertEquals("家长布置", ((TextView) row(list, name).findViewById(R.id.tv_type)).getText().toString());
        tapRow(list, name);
        TopicPreviewActivity preview = show(TopicPreviewActivity.class, nextStarted(main));
        preview.findViewById(R.id.bt_homework).performClick();
        HomewrokDetailActivity result = show(HomewrokDetailActivity.class, nextStarted(preview));
        assertTrue(String.join("|", texts(root(result))).contains("正确率：50%"));
    }
}
