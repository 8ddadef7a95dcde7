/*
 * Shows a list of comments, moving up to six of the most-thumbed ones (those with more than 6
 * thumbs) to the top under a "hot" title, with the rest following under a "newest" title. setItems
 * splits and reorders the list and records hotCount, which bindComment reads to decide where each
 * title appears. Each comment row holds a nested RecyclerView of replies driven by a ReplyAdapter.
 * Reply clicks come back through onReplyClick and go on to the CommentActionListener, as do the
 * thumb, show-replies and delete actions. deleteMode is read only at bind time.
 */
package edu.evbetra.student.module.news.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.knowledge.entity.Reply;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 评论列表的,适配器<br>
 * 可以处理"热门评论"的置顶
 */
public class CommentAdapter2 extends BaseRecyclerAdapter<Comment, RecyclerView.ViewHolder> implements
        ReplyAdapter.OnReplyClickListener {

    /**
     * May be null; every call into it in this class is guarded by a null check, so with no
     * listener set, taps do nothing.
     */
    CommentActionListener listener;
    private boolean deleteMode;
    /**
     * Number of hot comments at the head of items, set by setItems; position hotCount is the first
     * ordinary comment. With zero hot comments, position 0 shows one title, first set to
     * hot_comment and then overwritten with newest_comment.
     */
    private int hotCount;

    public CommentAdapter2(Collection<Comment> collection) {
        super(collection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_comment_article2;
    }

    protected CommentViewHolder newCommentViewHolder(View view) {
        return new CommentViewHolder(view);
    }

    /**
     * position is the reply's index inside the comment's own reply list, not in this adapter. The
     * comment's row is found with indexOf, which gives -1 if the comment is no longer in items.
     */
    @Override
    public void onReplyClick(int position, Comment comment) {
        if (listener != null) {
            int commentPosition = items.indexOf(comment);
            Reply reply = comment.reply_data.get(position);
            listener.reply(commentPosition, comment.comment_id, reply.reply_id, reply.realname);
        }
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void bindComment(final CommentViewHolder holder, final int position) {
        final Comment comment = items.get(position);
        Context context = holder.itemView.getContext();
        // A comment with empty content hides these three views and clears the text, title and
        // click actions left from an earlier bind.
        if (TextUtils.isEmpty(comment.content)) {
            holder.avatarImage.setVisibility(View.GONE);
            holder.newReplyText.setVisibility(View.GONE);
            holder.replyCountText.setVisibility(View.GONE);
            holder.nameText.setText("");
            holder.contentText.setText("");
            holder.timeText.setText("");
            holder.titleText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            holder.thumbLayout.setOnClickListener(null);
            holder.deleteIcon.setOnClickListener(null);
        } else {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.nameText.setText(comment.realname);
            String avatar_url = comment.avatar_url;
            if (!TextUtils.isEmpty(avatar_url)) {
                holder.avatarImage.setImageURI(Uri.parse(avatar_url));
            } else {
                holder.avatarImage.setImageURI(Uri.parse("res://" +
                        AppUtils.getAppPackageName() + "/2131231189"));
            }
            holder.contentText.setText(comment.content);
            holder.replyCountText.setText(comment.reply_count + "");
            // Parses timestamps with milliseconds and no zone part, and shows only month, day,
            // hour and minute.
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat destFormat = new SimpleDateFormat("MM-dd  HH:mm");
            // A null or unparsable create_time leaves the time text empty.
            try {
                holder.timeText.setText(destFormat.format(srcFormat.parse(comment.create_time)));
            } catch (Exception ex) {
                holder.timeText.setText("");
            }
            // The "new reply" marker shows only when reply_data is non-null and non-empty.
            if (comment.reply_data == null || comment.reply_data.size() == 0) {
                holder.newReplyText.setVisibility(View.GONE);
            } else {
                holder.newReplyText.setVisibility(View.VISIBLE);
            }
            RecyclerView lv_content = holder.repliesList;
            // The first bind of a holder builds its ReplyAdapter, with this adapter as listener.
            // When the holder is recycled, it only swaps in the new comment.
            if (lv_content.getAdapter() == null) {
                ReplyAdapter replyAdapter = new ReplyAdapter(comment, context);
                replyAdapter.setListener(this);
                lv_content.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                lv_content.setAdapter(replyAdapter);
            } else {
                ((ReplyAdapter) lv_content.getAdapter()).setComment(comment);
            }
            //点击查看更多回复
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.showReplies(position, comment);
                }
            });

            //点赞
            holder.thumbCountText.setText(String.valueOf(comment.thumb_up));
            // A thumb_self of 0 shows revoke_thumb_icon, and a tap calls thumbUp. Any other value
            // shows comment_thumb_icon, and a tap calls cancelThumbUp.
            holder.thumbIcon.setBackgroundResource(comment.thumb_self == 0 ?
                    R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
            holder.thumbLayout.setOnClickListener(v -> {
                if (listener != null) {
                    if (comment.thumb_self == 0) {
                        listener.thumbUp(position, comment.comment_id);
                    } else {
                        listener.cancelThumbUp(position, comment.comment_id);
                    }
                }
            });

            //标题显示
            if (position == 0 || position == hotCount) {
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            if (position == 0) {
                holder.titleText.setText(context.getString(R.string.hot_comment));
            }
            if (position == hotCount) {
                holder.titleText.setText(context.getString(R.string.newest_comment));
            }

            //可以显示删除按钮
            if (deleteMode && comment.is_self) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.openComment(position, comment);
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // In delete mode the reply count turns INVISIBLE, so it still takes space, and the
            // thumb block shifts 100 px to the right.
            holder.replyCountText.setVisibility(deleteMode ? View.INVISIBLE : View.VISIBLE);
            holder.thumbLayout.setTranslationX(deleteMode ? 100.0F : 0.0F);
        }
    }

    /**
     * Hot comments have thumb_up above 6, sorted by thumb_up descending, with at most 6 taken. For
     * thumbs [10,3,8,7,9,20,12,15], the hot list is 20,15,12,10,9,8, dropping 7. The others, 3 and
     * 7, keep their input order, and hotCount becomes 6. blockingGet runs each chain at once on
     * the calling thread.
     */
    @Override
    public void setItems(List<Comment> comments) {
        //热门评论
        List<Comment> hotComments = io.reactivex.Observable.fromIterable(comments)
                .filter(comment -> comment.thumb_up > 6)
                .sorted((c1, c2) -> c2.thumb_up - c1.thumb_up)
                .take(6)
                .toList().blockingGet();
        //其他评论
        List<Comment> otherComments = io.reactivex.Observable.fromIterable(comments)
                .filter(c -> {
                    // Comments are matched to the hot list by comment_id, so any entry sharing a
                    // hot comment's id is left out of the others.
                    for (Comment hotComment : hotComments) {
                        if (c.comment_id == hotComment.comment_id) {
                            return false;
                        }
                    }
                    return true;
                }).toList().blockingGet();

        hotCount = hotComments.size();
        List<Comment> lists = new ArrayList<>();
        lists.addAll(hotComments);
        lists.addAll(otherComments);
        // The merged list goes to the base adapter, hot block first.
        super.setItems(lists);
    }

    /**
     * 插入/更新一条评论, 评论顺序会发生变化
     *
     * @param index   当index >=0时,更新评论;当index<0时,新增评论
     * @param comment 评论内容
     */
    public void updateComment(int index, Comment comment) {
        // An index inside the list replaces that entry in place without reordering, and an index
        // at or past the end is ignored.
        if (index >= 0 && index < items.size()) {
            items.set(index, comment);
            notifyItemChanged(index);
        }
        // A negative index adds a new comment.
        if (index < 0) {
            insertComment(index, comment);
        }
    }

    /**
     * Adds at the head, then runs setItems again so the hot split is redone. A new comment with
     * few thumbs ends up first among the ordinary comments, at position hotCount.
     */
    private void insertComment(int index, Comment comment) {
        if (index < 0) {
            index = 0;
        }
        items.add(index, comment);
        // setItems only reads this view, building new lists before handing them to the base
        // adapter.
        setItems(Collections.unmodifiableList(items));
    }

    /**
     * Calls no notify method, so only rows bound after this call show the new mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view){
        return newCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createViewHolder builds only CommentViewHolder.
        bindComment((CommentViewHolder)holder, i);
    }

    /**
     * Looks up every child view once per inflated row, so binds only set values.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public RecyclerView repliesList;
        public SimpleDraweeView avatarImage;
        public TextView replyCountText;
        public TextView timeText;
        public TextView contentText;
        public TextView newReplyText;
        public LinearLayout clickLayout;
        public LinearLayout thumbLayout;
        public ImageView thumbIcon;
        public TextView thumbCountText;
        public ImageView deleteIcon;
        private View replyLayout;
        private TextView titleText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            repliesList = (RecyclerView) itemView.findViewById(R.id.lv_item_homework1_content);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.sv_teacher_image);
            replyCountText = (TextView) itemView.findViewById(R.id.tv_reply_count);
            timeText = (TextView) itemView.findViewById(R.id.tv_publish_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_comment_content);
            newReplyText = (TextView) itemView.findViewById(R.id.tv_new_reply);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.ll_click);
            thumbLayout = (LinearLayout) itemView.findViewById(R.id.ll_thumb);
            thumbIcon = ((ImageView) itemView.findViewById(R.id.iv_thumb));
            thumbCountText = ((TextView) itemView.findViewById(R.id.tv_thumb));
            titleText = ((TextView) itemView.findViewById(R.id.tv_title));
            deleteIcon = ((ImageView) itemView.findViewById(R.id.iv_delete));
            replyLayout = itemView.findViewById(R.id.ll_replay);
        }
    }
}
