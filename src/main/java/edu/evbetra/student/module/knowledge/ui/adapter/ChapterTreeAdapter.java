/*
 * Builds the node views for a chapter tree. Leaf nodes show a title and, when showRating is on, a
 * star rating and a pass count. Parent nodes show a chapter icon, which differs for top-level and
 * deeper nodes, plus a right arrow. toggle changes the icon and hides the arrow while a parent is
 * expanded. Both change only the views that the last createParentView call stored.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.view.RatingBar;

/**
 * Description: 知识脉络目录树结构
 */
public class ChapterTreeAdapter extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<Content> {

    /**
     * These hold the icons of the most recently created parent view only; each createParentView
     * call overwrites them, and toggle(boolean) changes whichever they point to.
     */
    private ImageView chapterIcon;
    private ImageView arrowIcon;

    /**
     * showRating is read when each leaf view is created, so it must be set before the tree builds
     * its views. Views that already exist do not change.
     */
    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    private boolean showRating;

    public ChapterTreeAdapter(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(com.unnamed.b.atv.model.TreeNode node, Content content) {
        // node.isLeaf() decides between the leaf layout and the parent layout.
        return node.isLeaf() ? createLeafView(node, content) : createParentView(node, content);
    }

    private View createParentView(com.unnamed.b.atv.model.TreeNode node, Content content) {
        View root = LayoutInflater.from(context).inflate(R.layout.homework_tree_parent, null, false);
        chapterIcon = (ImageView) root.findViewById(R.id.chapter_icon);
        arrowIcon = (ImageView) root.findViewById(R.id.imageview_tree_right_arrow);
        // A parent whose own parent is the tree root is a top-level node and gets the version
        // icon. Deeper parents get the middle-node flag.
        if (node.getParent().isRoot()) { // 顶层展开闭合
            chapterIcon.setBackgroundResource(R.drawable.version_icon_unpressed);
        } else { // 其他层展开闭合
            chapterIcon.setBackgroundResource(R.drawable.tree_middle_node_flag_expland);
        }
        TextView title = (TextView) root.findViewById(R.id.chapter_title);
        title.setText(content.text);

        return root;
    }

    private View createLeafView(com.unnamed.b.atv.model.TreeNode node, Content content) {
        View root = LayoutInflater.from(context).inflate(R.layout.homework_tree_leaf, null, false);
        // Inflating with a null parent drops the layout params from the XML root. Full width and
        // wrap-content height are set here instead.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleText = (TextView) root.findViewById(R.id.tv_title);
        RatingBar ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
        TextView countText = (TextView) root.findViewById(R.id.tv_count);
        ImageView arrowImg = (ImageView) root.findViewById(R.id.iv_right);

        titleText.setText(content.text);
        // With showRating off, both the stars and the count are GONE, so the leaf row takes up
        // only the title's space.
        if (showRating) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setStar(content.level);
            countText.setVisibility(View.VISIBLE);
            countText.setText(context.getString(R.string.star_pass, content.count));
        } else {
            ratingBar.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Top-level parents switch between the pressed and unpressed version icon. Deeper parents
     * switch between the collect and expland flags. Leaves are not changed. For parents, the right
     * arrow is hidden while expanded and shown while collapsed.
     */
    @Override
    public void toggle(boolean isExpand) {

        //图片转向
        if (mNode.getParent().isRoot() && !mNode.isLeaf()) {
            chapterIcon.setBackgroundResource(isExpand ? R.drawable.version_icon_pressed : R.drawable.version_icon_unpressed);
        } else if (!mNode.isLeaf()) {
            chapterIcon.setBackgroundResource(isExpand ? R.drawable.tree_middle_node_flag_collect : R.drawable.tree_middle_node_flag_expland);
        }

        //右箭头
        if (!mNode.isLeaf()) {
            if (isExpand) {
                arrowIcon.setVisibility(View.GONE);
            } else {
                arrowIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
