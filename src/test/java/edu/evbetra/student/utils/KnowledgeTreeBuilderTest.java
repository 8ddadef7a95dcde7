/*
 * Builds knowledge trees from flat Content lists linked by parent ids and checks the labels shown
 * once every node is expanded. It covers trees with and without pass-count ratings, and checks
 * that a list holding only the root gives no tree. SoLoader is put into test mode once before the
 * tests run.
 */
package edu.evbetra.student.utils;

import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.unnamed.b.atv.view.AndroidTreeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.ui.AccessActivity;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTreeBuilderTest {

    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    private static Content content(String id, String text, String parent, int count) {
        Content c = new Content();
        c.id = id;
        c.text = text;
        c.parent = parent;
        c.count = count;
        return c;
    }

    /**
     * The view is taken first and then every node is expanded, so children at all depths are in
     * the texts; empty texts are dropped.
     */
    private static List<String> shown(AndroidTreeView tree) {
        View view = tree.getView();
        tree.expandAll();
        List<String> shown = new ArrayList<>();
        for (String text : texts(view)) {
            if (!text.isEmpty()) {
                shown.add(text);
            }
        }
        return shown;
    }

    @Test
    public void theRootsChildrenAreTheTopLevelAndEachNodeHoldsItsChildrenInListOrder() {
        // A real activity serves as the context for the tree views.
        Activity context = Robolectric.buildActivity(AccessActivity.class).setup().get();
        // the root's parent is "#"; parent ids are trimmed, node ids are not
        List<Content> book = Arrays.asList(content("b", "教材", "#", 0), content("c1", "第一章", "b", 0),
                content("u1", "1.1", " c1 ", 3), content("c2", "第二章", "b", 0), content("u2", "1.2", "c1", 0));
        // The book node itself is not shown, and "1.2" sits under 第一章 after "1.1" although it
        // comes after 第二章 in the list; " c1 " joins c1 once trimmed.
        assertEquals(Arrays.asList("第一章", "1.1", "1.2", "第二章"), shown(KnowledgeTreeBuilder.buildTree(context, book, null, false)));

        // with ratings the leaves show how many passed
        assertTrue(shown(KnowledgeTreeBuilder.buildTree(context, book, null, true)).contains("3人过关"));

        // A list with only the "#" root and no children gives null.
        assertNull(KnowledgeTreeBuilder.buildTree(context, Arrays.asList(content("b", "教材", "#", 0)), null, false));
    }
}
