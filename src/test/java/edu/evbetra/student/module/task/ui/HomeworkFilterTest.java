package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.texts;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.find;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.main;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.view.HomeworkSearchView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class HomeworkFilterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** Picks a subject in the homework page's subject switcher. */
    static void switchSubject(MainActivity main, String subject) throws Exception {
        main.findViewById(R.id.tv_other_subject).performClick();
        View dialog = await(() -> ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        await(() -> row(dialog, subject)).performClick();
    }

    /** Opens the homework page's filter panel. */
    static View panel(MainActivity main) {
        main.findViewById(R.id.tv_filter).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        View panel = null;
        for (View w : windows) {
            if (find(w, "作业类型") != null) panel = w;
        }
        return panel;
    }

    /** The tabs shown in the panel: the views under root with a description. */
    static List<View> tabs(View root) {
        List<View> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getContentDescription() != null) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(tabs(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Ticks the tabs of the homework page's filter panel, then confirms. */
    static void filter(MainActivity main, String... tabs) throws Exception {
        View panel = panel(main);
        for (String tab : tabs) {
            find(panel, tab).performClick();
        }
        panel.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void switchSubjectAndFilterTheTasks() throws Exception {
        MainActivity main = main("student1").get();
        View page = main.getWindow().getDecorView();
        await(() -> texts(page).containsAll(Arrays.asList("数学", "数轴 小测", "第一章 有理数 课后练习")));

        // the Chinese task (done) replaces the math ones, with the subject's rank
        switchSubject(main, "语文");
        await(() -> texts(page).containsAll(Arrays.asList("语文", "字词 练习", "班级排名：1")));
        assertFalse(texts(page).contains("数轴 小测"));

        // only tasks still to be done: none in Chinese
        filter(main, "待完成");
        await(() -> !texts(page).contains("字词 练习"));
        assertEquals("全部", ((TextView) main.findViewById(R.id.tv_filter)).getText().toString());

        // the filter holds when the subject changes: the two math tasks to be done, and no rank yet
        switchSubject(main, "数学");
        await(() -> texts(page).containsAll(Arrays.asList("数轴 小测", "第一章 有理数 课后练习", "班级排名：-")));

        // a second filter (the panel's flags were reset by the first): tasks marked by the teacher, none
        filter(main, "已批改");
        await(() -> !texts(page).contains("数轴 小测"));
    }

    @Test
    public void eachFilterTabAsksForItsTasks() throws Exception {
        // student2's math: task 1 waits for the teacher to mark its solve question, task 2 is marked
        MainActivity main = main("student2").get();
        View page = main.getWindow().getDecorView();
        String waiting = "第一章 有理数 课后练习", marked = "数轴 小测";
        await(() -> texts(page).containsAll(Arrays.asList(waiting, marked)));

        // of the types, both are ordinary homework and neither a preview
        filter(main, "预习");
        await(() -> !texts(page).contains(waiting) && !texts(page).contains(marked));
        filter(main, "普通作业");
        await(() -> texts(page).containsAll(Arrays.asList(waiting, marked)));

        // (each step changes the list, so the previous answer has come before the next filter)
        filter(main, "待批改");
        await(() -> !texts(page).contains(marked));
        assertTrue(texts(page).contains(waiting));

        filter(main, "已批改");
        await(() -> !texts(page).contains(waiting));
        assertTrue(texts(page).contains(marked));

        filter(main, "待家长检查");
        await(() -> !texts(page).contains(marked));
        assertFalse(texts(page).contains(waiting));

        // every tab the panel shows answers a tap
        for (View tab : tabs(panel(main))) {
            assertTrue(tab.getContentDescription().toString(), tab.hasOnClickListeners());
        }
    }
}
