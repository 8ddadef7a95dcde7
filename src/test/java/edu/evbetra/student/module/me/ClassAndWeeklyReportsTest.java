/*
 * Drives the class-member and weekly-report screens of a logged-in student against a stub server
 * that is started once for the whole class. Each test logs in through AppSteps, shows a screen,
 * and uses await to wait until the server's data appears as text. It then taps rows and checks the
 * screens or intents that result. Detail screens are built from the intent the list starts, read
 * with nextStarted, rather than being started by the list itself.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.ui.ClassMemberDetailActivity;
import edu.evbetra.student.module.me.ui.ClassMemberActivity;
import edu.evbetra.student.module.me.ui.WeeklyReportActivity;

/**
 * Robolectric's native graphics mode draws the views with real graphics code instead of stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class ClassAndWeeklyReportsTest {

    /**
     * One stub server serves every test in the class, and it is stopped after the last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void theClassListsTheStudentItsTeachersAndClassmatesWithTheirDetails() throws Exception {
        AppSteps.logInWithSubjects("student1");
        ClassMemberActivity members = show(ClassMemberActivity.class, null);
        // The list loads asynchronously, so the test polls until all names and subjects are shown
        // before it reads their order.
        await(() -> texts(root(members)).containsAll(Arrays.asList("张小明", "王老师", "数学", "李老师", "英语", "赵老师", "语文", "李小红")));
        // A single snapshot of the texts is taken so that both index comparisons read the same
        // order.
        List<String> shown = texts(root(members));
        // the student first, then the teachers, then the classmates
        assertTrue(shown.indexOf("张小明") < shown.indexOf("王老师") && shown.indexOf("赵老师") < shown.indexOf("李小红"));

        // Taps the row that shows the classmate's name; the detail screen is then built from the
        // intent that tap started.
        click(root(members), "李小红");
        ClassMemberDetailActivity classmate = show(ClassMemberDetailActivity.class, nextStarted(members));
        await(() -> texts(root(classmate)).containsAll(Arrays.asList("李小红", "女", "2011-08-12", "13800000002", "13700000002")));

        // The teacher row is tapped on the same list screen, and its detail screen is built from
        // the next intent the list started.
        click(root(members), "王老师");
        ClassMemberDetailActivity teacher = show(ClassMemberDetailActivity.class, nextStarted(members));
        await(() -> texts(root(teacher)).containsAll(Arrays.asList("王老师", "女", "13900000001", "数学老师")));
        // only a student's details can be edited
        assertEquals(View.GONE, teacher.findViewById(R.id.bt_edit).getVisibility());
    }

    @Test
    public void aWeeklyReportOpensItsPageAndIsNoLongerMarkedUnread() throws Exception {
        AppSteps.logInWithSubjects("student1");
        WeeklyReportActivity reports = show(WeeklyReportActivity.class, null);
        String week = "2024年9月2日-9月8日 第36周";
        await(() -> texts(root(reports)).contains(week));
        // The unread marker is looked up in the parent of the view that shows the week, so the
        // marker must sit in the same row layout as that text.
        View unread = ((View) AppSteps.find(root(reports), week).getParent()).findViewById(R.id.iv_point);
        assertEquals(View.VISIBLE, unread.getVisibility());

        click(root(reports), week);
        // Opening a report starts a page whose url extra ends with the report's key, here r_key=1.
        assertTrue(nextStarted(reports).getStringExtra("url").endsWith("r_key=1"));
        // The row is found again on each poll instead of reusing unread, so the check follows the
        // row as the list redraws after the report is read.
        await(() -> ((View) AppSteps.find(root(reports), week).getParent()).findViewById(R.id.iv_point).getVisibility() == View.GONE);
    }
}
