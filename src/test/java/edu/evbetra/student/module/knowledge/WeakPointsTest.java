/*
 * Tests the weak-knowledge-point screens against a stub server whose seed adds 20 knowledge points
 * to one question that student1 answered wrong. Two tests drive WeakpointHistoryActivity from its
 * subject_id extra: one lists points by grade and opens lessons for a point, the other pages 21
 * points as 20 plus 1. A third hosts WeakPointsFragment directly with generated items and records
 * its two callbacks in the chosen list to check the empty, tag and radar layouts.
 */
package edu.evbetra.student.module.knowledge;

import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.library.view.RaderView;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.ui.WeakpointHistoryActivity;
import edu.evbetra.student.module.me.ui.WeakPointsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class WeakPointsTest {

    /** The seed, with 20 more knowledge points on the Chinese question that student1 got wrong. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The builder starts with the opening of the original kps array, so 201 stays first. The
        // generated names follow, and the seed's remaining text after the replaced prefix closes
        // the array as before.
        StringBuilder kps = new StringBuilder("\"kps\": [\"201\"");
        for (int i = 1; i <= 20; i++) {
            kps.append(", \"字词").append(i).append("\"");
        }
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"answer\": [1], \"kps\": [\"201\"", "\"answer\": [1], " + kps);
        File file = new File("target/seed-weak-points.json");
        Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        StubServerApp.startServer(file.getPath());
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void theWeakPointsOfTheDoneTasksAreListedByGrade() throws Exception {
        AppSteps.logInWithSubjects("student2");
        Intent intent = new Intent(StubServerApp.getAppContext(), WeakpointHistoryActivity.class).putExtra("subject_id", 1);
        // setup runs the activity through create, start and resume, so its first load has been
        // requested when the awaits begin.
        WeakpointHistoryActivity history = Robolectric.buildActivity(WeakpointHistoryActivity.class, intent).setup().get();
        // the knowledge points of the wrong answers in the math tasks the student did in the grade
        await(() -> texts(root(history)).containsAll(Arrays.asList("七年级", "一元一次方程", "有理数的概念与运算", "错题1道")));

        // Grade is changed through a popup in the top window, not in the activity's view tree. The
        // eighth grade shows none of these points, and switching back brings them back.
        click(root(history), "七年级");
        click(AppSteps.topWindow(), "八年级");
        await(() -> texts(root(history)).contains("八年级") && !texts(root(history)).contains("一元一次方程"));
        click(root(history), "八年级");
        click(AppSteps.topWindow(), "七年级");
        await(() -> texts(root(history)).contains("一元一次方程"));

        click(root(history), "看微课");
        Intent lessons = nextStarted(history);
        // The lessons screen gets the point's id as a string extra.
        assertEquals("102", lessons.getStringExtra("kpid"));
        assertEquals("一元一次方程", lessons.getStringExtra("knowledge_name"));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // the 21 weak points of student1 in Chinese: a page of 20, then the last one
        AppSteps.logInWithSubjects("student1");
        Intent intent = new Intent(StubServerApp.getAppContext(), WeakpointHistoryActivity.class).putExtra("subject_id", 2);
        WeakpointHistoryActivity history = Robolectric.buildActivity(WeakpointHistoryActivity.class, intent).setup().get();
        IRecyclerView list = history.findViewById(R.id.rv_weakpoint);
        // The first page holds 20 of the 21 points, so one more load brings the last.
        await(() -> AppSteps.items(list) == 20);
        AppSteps.loadMoreThroughAFailure(history, list, "student1", 21);
    }

    /**
     * Ids count from 1, and each item's count equals its index, so item 12 has count 12.
     */
    private static List<WeakItem> weakItems(int count) {
        List<WeakItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            WeakItem item = new WeakItem();
            item.id = "" + i;
            item.name = "知识点" + i;
            item.count = i;
            items.add(item);
        }
        return items;
    }

    /**
     * Collects the fragment callbacks in order: the string "more" from the see-more callback and
     * the WeakItem from a tap. Each test gets a new instance, so the list starts empty.
     */
    private final List<Object> chosen = new ArrayList<>();

    private View showWeakPoints(int count) {
        // The host is built without a subject_id extra and only serves as a container. Its content
        // is replaced, and commitNow makes the fragment's view exist on return.
        FragmentActivity host = Robolectric.buildActivity(WeakpointHistoryActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                WeakPointsFragment.newInstance(weakItems(count), () -> chosen.add("more"), chosen::add)).commitNow();
        return host.findViewById(android.R.id.content);
    }

    @Test
    public void weakPointsShowAsARadarFromThreeOnAndAsTagsBelow() throws Exception {
        AppSteps.logInWithSubjects("student1");
        assertNotNull(AppSteps.find(showWeakPoints(0), "暂无薄弱知识点"));

        View tags = showWeakPoints(2);
        // With two items no radar view exists; the points show as tappable tags.
        assertNull(tags.findViewById(R.id.rv_weak));
        click(tags, "知识点2");
        assertEquals("2", ((WeakItem) chosen.get(0)).id);

        // the radar takes the first ten of twelve
        View radar = showWeakPoints(12);
        // The radar's items field is private, so reflection reads what it draws: the first ten
        // items in order, the tenth being 知识点10.
        Field items = RaderView.class.getDeclaredField("items");
        items.setAccessible(true);
        List<?> drawn = (List<?>) items.get(radar.findViewById(R.id.rv_weak));
        assertEquals(10, drawn.size());
        assertEquals("知识点10", ((WeakItem) drawn.get(9)).name);
        click(radar, "查看更多");
        // The see-more tap is the second callback, after the tag tap above.
        assertEquals("more", chosen.get(1));
    }
}
