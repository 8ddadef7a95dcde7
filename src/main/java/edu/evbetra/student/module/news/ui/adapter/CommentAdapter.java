/*
 * Binds comments to list rows and forwards taps on the reply count, the thumbs-up icon and reply
 * rows to a CommentActionListener, which makes the network calls. setItems reorders incoming
 * comments so the most liked ones come first. refreshComment lets the listener replace a row after
 * it changes a comment. Click handlers capture the position and comment of their bind, so a row
 * reports the data it was last bound with.
 */
package edu.evbetra.student.module.news.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<Comment, RecyclerView.ViewHolder> implements ReplyAdapter
        .OnReplyClickListener {

    /**
     * Package-private and may be null; each use checks it first.
     */
    CommentActionListener listener;

    /**
     * When true, the reply count is made INVISIBLE, keeping its space in the row, instead of being
     * shown.
     */
    private boolean hideReplies;

    /**
     * Number of hot comments at the front of items after the last setItems, from 0 to 6.
     */
    private int hotCount;

    public CommentAdapter(Collection items) {
        super(items);
    }

    @Override protected int getLayoutId() {
        return R.layout.item_comment_article;
    }

    protected CommentViewHolder newViewHolder(View itemView) {
        return new CommentViewHolder(itemView);
    }

    /**
     * Here position is the index of the tapped reply in comment.reply_data, not a list position.
     * The list position comes from indexOf, which returns -1 if the comment is not in items. For
     * example, a tap on the second reply passes 1, and reply_data.get(1) supplies the reply id and
     * the name.
     */
    @Override public void onReplyClick(int position, Comment comment) {
        if (listener != null) {
            final int dataPosition = items.indexOf(comment);
            Reply replyAt = comment.reply_data.get(position);
            listener.reply(dataPosition, comment.comment_id, replyAt.reply_id,
                    replyAt.realname);
        }
    }


    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void bindComment(final CommentViewHolder holder, final int position) {

        final Comment comment = items.get(position);
        final Context context = holder.itemView.getContext();

        holder.nameView.setText(comment.realname);

        final Uri avatarUri;
        final String avatar = comment.avatar_url;
        if (!TextUtils.isEmpty(avatar)) {
            avatarUri = Uri.parse(avatar);
            holder.avatarView.setImageURI(avatarUri);
        }
        else {
            holder.avatarView.setImageURI(Uri.parse("res://" + AppUtils.getAppPackageName() + "/2131231189"));
        }
        holder.contentView.setText(comment.content);

        if (hideReplies) {
            holder.replyCountView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.replyCountView.setVisibility(View.VISIBLE);
            holder.replyCountView
                    .setText(context.getString(R.string.reply_count, comment.reply_count));
        }

        // A create_time that is null or does not match the pattern is swallowed, clearing the
        // view's text. Only month, day, hour and minute are shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfOut = new SimpleDateFormat("MM-dd  HH:mm");
        try {
            holder.timeView.setText(sdfOut.format(sdf.parse(comment.create_time)));
        } catch (Exception ignore) {
            holder.timeView.setText("");
        }

        holder.replyCountView.setOnClickListener(v -> {
            if (listener != null) listener.showReplies(position, comment);
        });

        // Concatenation makes the count a String; an int given to setText would be taken as a
        // resource id.
        holder.thumbCountView.setText( comment.thumb_up + "");
        holder.thumbIcon.setBackgroundResource((comment.thumb_self == 0)?
                R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
        // The adapter changes nothing itself. thumb_self at tap time selects thumbUp or
        // cancelThumbUp, and the row is redrawn when the listener calls refreshComment.
        holder.thumbIcon.setOnClickListener(v -> {
            if (listener != null) {
                if (comment.thumb_self == 0) {
                    listener.thumbUp(position, comment.comment_id);
                }
                else {
                    listener.cancelThumbUp(position, comment.comment_id);
                }
            }
        });
    }

    // Up to six comments with more than six thumbs-up go first, most liked first.
    @Override public void setItems(List<Comment> items) {
        // The filter is strict, so a comment with exactly 6 thumbs is not hot. For example, thumbs
        // of 10, 3, 8 and 7 give hots of 10, 8 and 7; with eight comments above 6, only the top
        // six are kept. blockingGet returns at once because fromIterable emits synchronously on
        // the calling thread.
        List<Comment> hots = io.reactivex.Observable.<Comment>fromIterable(items)
                .filter(comment -> comment.thumb_up > 6)
                .sorted((a, b) -> b.thumb_up - a.thumb_up)
                .take(6)
                .toList()
                .blockingGet();
        // Drops every comment whose comment_id matches a hot one, so a second comment with a hot
        // comment's id is dropped too. The rest keep their incoming order; in the example, only
        // the comment with 3 thumbs remains.
        List<Comment> notHots = io.reactivex.Observable.<Comment>fromIterable(items)
                .filter(comment -> {
                    for (Comment hot : hots) {
                        if (comment.comment_id == hot.comment_id) {
                            return false;
                        }
                    }
                    return true;
                })
                .toList()
                .blockingGet();
        hotCount = hots.size();
        List commentList = new ArrayList();
        commentList.addAll(hots);
        commentList.addAll(notHots);
        // The raw list holds the hot comments followed by the rest and becomes the adapter's
        // items.
        super.setItems(commentList);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    public void refreshComment(int position, Comment comment) {
        // The base method takes the comment first and the position second.
        updateItem(comment, position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts without checking; every holder is expected to come from createViewHolder.
        bindComment((CommentViewHolder) holder, position);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView replyCountView;
        public ImageView thumbIcon;
        public TextView thumbCountView;
        public TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById (R.id.sv_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            thumbIcon = (ImageView) itemView.findViewById(R.id.iv_thumb);
            thumbCountView = (TextView) itemView.findViewById(R.id.tv_thumb);
            replyCountView = (TextView) itemView.findViewById(R.id.tv_reply_count);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }
}
