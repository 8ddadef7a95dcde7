/*
 * Logs student1 in through the access page against the stub server and checks that MainActivity
 * lists the student's tasks. MainActivity is built from the intent the access page started, so it
 * gets the same extras a real start would. Task titles are gathered from the whole window with
 * texts.
 */
package edu.evbetra.student.module.main;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void loginShowsTheStudentsTasks() throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        ((EditText) access.findViewById(R.id.et_name)).setText("student1");
        ((EditText) access.findViewById(R.id.et_password)).setText("123456");
        // The login answer comes from the server, so nextStarted is used to obtain the next
        // screen.
        access.findViewById(R.id.bt_submit).performClick();

        Intent next = nextStarted(access);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The decor view covers every view of the window, whichever fragment shows the tasks.
        View root = main.getWindow().getDecorView();
        // the student's math tasks, newest first; a task of another class (dated between them) is not listed
        await(() -> texts(root).containsAll(Arrays.asList("数轴 小测", "第一章 有理数 课后练习")));
        // Checked after the list has filled, so the absence is not just an unfinished load.
        assertFalse(texts(root).contains("有理数 预习"));
    }
}
