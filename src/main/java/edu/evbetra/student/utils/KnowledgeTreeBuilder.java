/*
 * Builds an expandable tree view from a flat list of Content records linked by parent ids.
 * populateNodes groups one TreeNode per record under its trimmed parent id. It takes the first
 * record whose parent is "#" as the root content and makes that record's children the top level.
 * attachChildren then recursively hangs each node's children under it. buildTree returns null when
 * the root content has no children; otherwise it wraps the filled root in an AndroidTreeView set
 * up by createTreeView.
 */
package edu.evbetra.student.utils;

import android.content.Context;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.knowledge.ui.adapter.ChapterTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeTreeBuilder {

    /**
     * Animation is turned off, and every node in the tree shares the one click listener passed in.
     */
    private static AndroidTreeView createTreeView(Context context, TreeNode root, TreeNode.TreeNodeClickListener listener) {
        AndroidTreeView knowledgeTree = new AndroidTreeView(context, root);
        knowledgeTree.setDefaultAnimation(false);
        knowledgeTree.setDefaultContainerStyle(R.style.TreeNodeStyleCustom, false);
        knowledgeTree.setDefaultNodeClickListener(listener);
        return knowledgeTree;
    }

    public static AndroidTreeView buildTree(Context context, List<Content> contents, TreeNode.TreeNodeClickListener listener, boolean showWrongRate) {
        TreeNode root = TreeNode.root();
        boolean populateSuccess = populateNodes(context, root, contents, showWrongRate);
        return !populateSuccess ? null : createTreeView(context, root, listener);
    }

    /**
     * Adds the nodes grouped under this node's content id and then recurses into them. A node
     * whose id has no group is a leaf and ends the recursion. Ids are looked up as they stand,
     * while parent keys were trimmed.
     */
    private static void attachChildren(TreeNode n, Map<String, List<TreeNode>> sub) {
        Content content = (Content) n.getValue();
        if (!sub.containsKey(content.id)) {
            return;
        }
        List<TreeNode> children = sub.get(content.id);
        n.addChildren(children);
        for (TreeNode i : n.getChildren()) {
            attachChildren(i, sub);
        }
    }

    private static boolean populateNodes(Context context, TreeNode root, List<Content> contents, boolean showWrongRate) {
        Map<String, List<TreeNode>> sub = new HashMap<>();
        for (Content content : contents) {
            // Each node gets its own adapter instance as its view holder, carrying the wrong-rate
            // display flag.
            ChapterTreeAdapter nodeViewAdapter = new ChapterTreeAdapter(context);
            nodeViewAdapter.setShowRating(showWrongRate);
            // Trimming lets parent ids with surrounding spaces match the ids they point to; a null
            // parent throws.
            String parent = content.parent.trim();
            if (sub.containsKey(parent)) {
                sub.get(parent).add(new TreeNode(content).setViewHolder(nodeViewAdapter));
            } else {
                List<TreeNode> topList = new ArrayList<>();
                topList.add(new TreeNode(content).setViewHolder(nodeViewAdapter));
                sub.put(parent, topList);
            }
        }

        // the first child of "#" is the root content; its children form the top level
        String id = ((Content) sub.get("#").get(0).getValue()).id;
        List<TreeNode> topLevel = sub.get(id);
        // A root content with no children yields false, so buildTree returns null instead of a
        // view.
        if (topLevel == null) {
            return false;
        }
        root.addChildren(topLevel);
        for (TreeNode i : root.getChildren()) {
            attachChildren(i, sub);
        }
        return true;
    }
}
