/*
 * Lists the replies of one comment, using that comment's reply_data as its items. Each row shows
 * one formatted line built from the replier's name, an optional target name and the content. A tap
 * reports the row's position and the parent comment to OnReplyClickListener, and passes the Reply
 * to replyCallback; either one may be unset. setComment lets a recycled row move to another
 * comment.
 */
package edu.evbetra.student.module.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.knowledge.entity.Reply;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

/**
 * 回复列表适配器<br>
 * 一个评论包含一个回复列表
 */
public class ReplyAdapter
    extends BaseRecyclerAdapter<Reply, RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept so clicks can report the parent comment and look the reply up in its reply_data.
     */
    private Comment comment;
    OnReplyClickListener listener;
    private Callback<Reply> replyCallback;

    public ReplyAdapter(Comment comment , Context context) {

        // comment must be non-null, since its reply_data is read here.
        super(comment.reply_data);
        this.comment = comment;
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_inner_comment;
    }

    protected ReplyViewHolder newReplyViewHolder(View view){
        return new  ReplyViewHolder(view);
    }

    /**
     * Replaces the comment and the item list together, so the click lookup and the displayed rows
     * come from the same comment.
     */
    public void setComment(Comment comment) {
        this.comment = comment;
        super.setItems(comment.reply_data);
    }

    public void setListener(OnReplyClickListener listener) {
        this.listener = listener;
    }


    public void bindReply(final ReplyViewHolder holder,final int position) {
        Reply reply = items.get(position);
        String text;
        // With no reply_realname, the line uses parent_single_comment with name and content.
        // Otherwise it uses parent_comment_reply with name, target name and content.
        if (TextUtils.isEmpty(reply.reply_realname)) {
            text = context.getString(R.string.parent_single_comment, reply.realname,reply.content);
        } else {
            text = context.getString(R.string.parent_comment_reply, reply.realname
                    , reply.reply_realname,reply.content);
        }
        AppUtils.setFormulaText(holder.nameText,text);
        // position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onReplyClick(position, comment);
                }
                if(replyCallback!=null){
                    // The Reply is read from comment.reply_data, not from items.
                    replyCallback.accept(comment.reply_data.get(position));
                }
            }
        });
    }

    public void setReplyCallback(Callback<Reply> replyCallback) {
        this.replyCallback = replyCallback;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view){
        return newReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createViewHolder builds only ReplyViewHolder.
        bindReply((ReplyViewHolder)holder, i);
    }

    public interface OnReplyClickListener {
        void onReplyClick(int position,Comment comment);
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public TextView contentText;


        public ReplyViewHolder(View view){
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_replay_name);
            contentText = (TextView) view.findViewById(R.id.tv_replay_content);
        }
    }
}
