/*
 * Shows one comment on an article: the article's cover, title and time, then the commenter's
 * avatar, name, time, text and the replies beneath it. initViews turns intent extras into three
 * request objects, and loadData binds the views and loads the comment detail. The send button
 * posts whatever setCommentInput targets. A tapped reply row retargets it to that reply, and a
 * successful send retargets it to the comment and reloads the detail. The article row opens
 * ArticleDetailActivity with newsItem, which showCommentDetail fills from the last loaded detail.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.KeyboardUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.SetCommentInput;
import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.knowledge.entity.Reply;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.ReportMessageCheckedInput;
import edu.evbetra.student.module.news.api.input.FetchOneCommentInput;
import edu.evbetra.student.module.news.api.response.NewsItem;
import edu.evbetra.student.module.news.api.response.OneCommentDetailInfo;
import edu.evbetra.student.module.news.ui.ArticleDetailActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情页面, 公告详情见 NoticeDetailActivity
 */
public class MessageDetailActivity extends BaseActivity {
    private SimpleDraweeView coverImage;
    private SimpleDraweeView avatarImage;
    private TextView replyTimeText;
    private TextView timeText;
    private TextView nameText;
    private TextView contentText;
    private TextView titleText;
    private ReplyAdapter replyAdapter;
    private RelativeLayout articleLayout;
    private EditText replyEdit;
    private TextView sendButton;
    private boolean notified;//是否已经通知

    /**
     * Identifies the comment to load; comment_id is set once in initViews and reused for every
     * reload.
     */
    private FetchOneCommentInput commentInput;
    private ReportMessageCheckedInput reportInput;
    /**
     * Target of the next send: id is "comment_<comment_id>" to comment on the comment, or
     * "reply_<reply_id>" after a reply row is tapped.
     */
    private SetCommentInput setCommentInput;
    /**
     * Created empty in initViews and filled by showCommentDetail, so a tap on the article row
     * before the first load passes an item with default fields.
     */
    private NewsItem newsItem;//评论对应的文章


    /**
     * Whitespace-only text shows a toast and sends nothing. The emptiness check trims, but the
     * content sent is the raw text, so "  ok " goes out with its spaces. The action and content
     * are written into the passed input before posting.
     */
    private void sendComment(SetCommentInput commentInputInfo) {
        if (TextUtils.isEmpty(replyEdit.getText().toString().trim())) {
            showToast(R.string.resource_search_input);
        } else {
            commentInputInfo.content = replyEdit.getText().toString();
            commentInputInfo.action = "set_comment";
            ApiProvider.getNewsApi().sendArticleComment(commentInputInfo.toMap()).subscribe(new ResponseSubscriber<SetCommentOutput>() {
                @Override
                public void onNext(SetCommentOutput setCommentOutput) {
                    onResponse(setCommentOutput);
                }

                public void onResponse(SetCommentOutput setCommentOutput) {
                    dismissLoading();
                    // The rest runs only when handleRetCode returns false. Retcode 0 is success;
                    // any other code shows the error toast and keeps the typed text.
                    if (!AppUtils.handleRetCode(getApplicationContext(), setCommentOutput.retcode)) {
                        if (setCommentOutput.retcode != 0) {
                            showToast(R.string.send_recommend_error);
                            return;
                        }
                        showToast(R.string.send_recommend_ses);
                        KeyboardUtils.hideKeyboard(MessageDetailActivity.this);
                        replyEdit.setText("");
                        replyEdit.setHint(getString(R.string.resource_put_commend));
                        // Points the target back at the comment, so the next send is not another
                        // reply to the same reply. The reload then brings the new entry into the
                        // reply list.
                        setCommentInput.id = "comment_" + commentInput.comment_id;
                        fetchComment(commentInput);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // The typed text stays in the box, so it can be sent again.
                    dismissLoading();
                    showToast(R.string.send_recommend_error);
                    replyEdit.setHint(getString(R.string.resource_put_commend));
                }
            });
        }
    }

    /**
     * The loading indicator is cleared on both the success and the error path. The views are
     * updated only when handleRetCode returns false.
     */
    private void fetchComment(FetchOneCommentInput commentInput) {
        showLoading(R.string.loading);
        ApiProvider.getNewsApi().fetchOneCommentDetail(commentInput.toMap()).subscribe(new ResponseSubscriber<OneCommentDetailInfo>() {
            @Override
            public void onNext(OneCommentDetailInfo result) {
                onResponse(result);
            }

            public void onResponse(OneCommentDetailInfo result) {
                dismissLoading();
                if (!AppUtils.handleRetCode(getApplicationContext(), result.retcode)) {
                    showCommentDetail(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }
        });
    }

    /**
     * comment_obj supplies the article (cover, title, time) and data supplies the comment (author,
     * time, text, replies). An empty image URL leaves the previous image in place. A null
     * reply_data keeps the current reply list, because replaceReplies ignores null.
     */
    private void showCommentDetail(OneCommentDetailInfo result) {

        //image
        if (!TextUtils.isEmpty(result.comment_obj.abstract_img)) {
            coverImage.setImageURI(Uri.parse(result.comment_obj.abstract_img));
        }
        titleText.setText(result.comment_obj.name);

        timeText.setText(AppUtils.toDateString(result.comment_obj.create_time));

        if (!TextUtils.isEmpty(result.data.avatar_url)) {
            avatarImage.setImageURI(Uri.parse(result.data.avatar_url));
        }

        nameText.setText(result.data.realname);

        replyTimeText.setText(AppUtils.toShortDateTime(result.data.create_time));


        contentText.setText(result.data.content);
        replyAdapter.replaceReplies(result.data.reply_data);

        // Copies the article fields so that the article row opens the article this comment belongs
        // to.
        newsItem.abstract_img = result.comment_obj.abstract_img;
        newsItem.id = result.comment_obj.id;
        newsItem.title = result.comment_obj.name;
    }


    /**
     * Binds all views and click listeners. It must run before fetchComment,
     * because showCommentDetail writes into these fields.
     */
    private void bindViews() {
        coverImage = (SimpleDraweeView) findViewById(R.id.sd_cover);
        avatarImage = (SimpleDraweeView) findViewById(R.id.user_avatar);
        replyTimeText = (TextView) findViewById(R.id.reply_time);

        timeText = (TextView) findViewById(R.id.tv_time);
        nameText = (TextView) findViewById(R.id.tv_name);

        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);

        RecyclerView replyList = (RecyclerView) findViewById(R.id.lv_item_homework1_content);
        replyList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this ArrayList for its whole life; replaceReplies refills it in place
        // rather than swapping lists.
        replyAdapter = new ReplyAdapter(this, new ArrayList<>());
        replyList.setAdapter(replyAdapter);

        articleLayout = (RelativeLayout) findViewById(R.id.rl_article);
        replyEdit = (EditText) findViewById(R.id.et_recommend);
        sendButton = (TextView) findViewById(R.id.tv_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(setCommentInput);
            }
        });

        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetailActivity.start(getHostActivity(), newsItem);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(getString(R.string.information_detail));
    }

    @Override
    protected void loadData() {
        bindViews();
        fetchComment(commentInput);
    }

    @Override
    protected void initViews() {
        // The ids arrive as long extras that default to 0 and are cast to int, which keeps only
        // their low 32 bits.
        commentInput = new FetchOneCommentInput();
        reportInput = new ReportMessageCheckedInput();
        setCommentInput = new SetCommentInput();

        reportInput.id = (int) getIntent().getLongExtra("message_id", 0);
        commentInput.comment_id = (int) getIntent().getLongExtra("comment_id", 0);
        notified = getIntent().getBooleanExtra("notified", true);
        // Until a reply row is tapped, sending comments on the loaded comment itself.
        setCommentInput.id = "comment_" + commentInput.comment_id;
        newsItem = new NewsItem();
        // Grants integral only when the caller sets REPORT_INTEGRAL to true.
        if (getIntent().getBooleanExtra("REPORT_INTEGRAL",false)){
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        }
    }


    /**
     * Inner class, so that a row tap can change the activity's setCommentInput and replyEdit
     * directly.
     */
    private class ReplyAdapter extends RecyclerView.Adapter {
        private List<Reply> replies;
        private Context context;

        private ReplyAdapter(Context context, List<Reply> replies) {
            this.context = context;
            this.replies = replies;
        }

        /**
         * A null list changes nothing. Otherwise the contents are replaced and every row is
         * redrawn.
         */
        private void replaceReplies(List<Reply> replies) {
            if (replies != null) {
                this.replies.clear();
                this.replies.addAll(replies);
                notifyDataSetChanged();
            }
        }

        @Override
        public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_notice_reply, parent, false);
            return new ReplyViewHolder(view);
        }

        /**
         * An empty reply_realname selects the two-argument format (author, content); otherwise the
         * three-argument format also names the person replied to. Tapping the row makes the next
         * send a reply to reply_id, puts the replier's name in the hint and opens the keyboard.
         */
        public void bindReply(ReplyViewHolder holder, int position) {
            final Reply reply = replies.get(position);
            if (reply != null) {
                String text;
                if (TextUtils.isEmpty(reply.reply_realname)) {
                    text = getString(R.string.parent_single_comment, reply.realname, reply.content);
                } else {
                    text = getString(R.string.parent_comment_reply, reply.realname, reply.reply_realname, reply.content);
                }
                AppUtils.setFormulaText(holder.replyText, text);
                holder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCommentInput.id = "reply_" + reply.reply_id;
                        replyEdit.setHint(getString(R.string.article_reply_hint) + " " + reply.realname);
                        KeyboardUtils.showSoftInput(replyEdit);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list; an empty list shows no rows.
            return replies == null ? 0 : replies.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReply((ReplyViewHolder) holder, position);
        }
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView replyText;

        private ReplyViewHolder(View itemView) {
            super(itemView);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply);
        }
    }
}
