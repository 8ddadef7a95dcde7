package edu.evbetra.student.utils;

import android.content.Context;

import com.d.a.a.b.a_2;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.knowledge.ui.adapter.ChapterTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a tree view from a flat Content list linked by parent ids.
 */
public class KnowledgeTreeBuilder {

    private static com.d.a.a.c.a_2 createTreeView(Context context, a_2 root, a_2.b listener) {
        com.d.a.a.c.a_2 knowledgeTree = new com.d.a.a.c.a_2(context, root);
        knowledgeTree.a(false);
        knowledgeTree.a(R.style.TreeNodeStyleCustom, false);
        knowledgeTree.a(listener);
        return knowledgeTree;
    }

    public static com.d.a.a.c.a_2 buildTree(Context context, List<Content> contents, a_2.b listener, boolean showWrongRate) {
        a_2 root = a_2.a();
        boolean populateSuccess = populateNodes(context, root, contents, showWrongRate);
        // Returns null when the root content has no children.
        return !populateSuccess ? null : createTreeView(context, root, listener);
    }

    /**
     * Content without an entry in sub is a leaf. Recursion depth equals tree depth.
     */
    private static void attachChildren(a_2 n, Map<String, List<a_2>> sub) {
        Content content = (Content) n.g();
        if (!sub.containsKey(content.id)) {
            return;
        }
        List<a_2> children = sub.get(content.id);
        n.a(children);
        for (a_2 i : n.b()) {
            attachChildren(i, sub);
        }
    }

    /**
     * Groups nodes by trimmed parent id, keeping list order within each parent, and gives each
     * node its own adapter. The list must contain an entry whose parent is "#", or the lookup
     * below throws NullPointerException.
     */
    private static boolean populateNodes(Context context, a_2 root, List<Content> contents, boolean showWrongRate) {
        Map<String, List<a_2>> sub = new HashMap<>();
        for (Content content : contents) {
            ChapterTreeAdapter nodeViewAdapter = new ChapterTreeAdapter(context);
            nodeViewAdapter.setShowRating(showWrongRate);
            // Only parent ids are trimmed. Node ids are matched exactly as they are.
            String parent = content.parent.trim();
            if (sub.containsKey(parent)) {
                sub.get(parent).add(new a_2(content).a(nodeViewAdapter));
            } else {
                List<a_2> topList = new ArrayList<>();
                topList.add(new a_2(content).a(nodeViewAdapter));
                sub.put(parent, topList);
            }
        }

        // the first child of "#" is the root content; its children form the top level
        String id = ((Content) sub.get("#").get(0).g()).id;
        List<a_2> topLevel = sub.get(id);
        if (topLevel == null) {
            return false;
        }
        root.a(topLevel);
        for (a_2 i : root.b()) {
            attachChildren(i, sub);
        }
        return true;
    }
}
