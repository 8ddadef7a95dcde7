/*
 * Shows one comment on an article together with its replies, and lets the user post a new reply.
 * Intent extras seed the request objects in initData, initView binds the views and starts the
 * first fetch, and each successful fetch runs showDetail. showDetail fills the header, the comment
 * and the reply list, and copies the article's id, title and cover into messageItem. A successful
 * send triggers another fetch so the list picks up the new reply, and the article header opens the
 * article page only once a fetch has filled messageItem.id.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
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

import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.net.ApiClient;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.input.FetchOneCommentInput;
import edu.evbetra.student.model.input.ReportMessageCheckedInput;
import edu.evbetra.student.model.input.SendCommentInput;
import edu.evbetra.student.model.output.MessageListInfo;
import edu.evbetra.student.model.output.OneCommentDetailInfo;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageDetailActivity extends BaseActivity {
    FetchOneCommentInput fetchInput;
    /**
     * Starts empty and is filled by showDetail; its id stays null until the first fetch succeeds,
     * which is what the article click checks.
     */
    MessageListInfo.DataMessageItem messageItem;
    /**
     * Reused for every send: its id is fixed in initData, while content and action are overwritten
     * on each tap.
     */
    SendCommentInput sendInput;
    private RelativeLayout articleLayout;
    private SimpleDraweeView coverImage;
    private TextView titleView, timeView;
    private SimpleDraweeView avatarImage;
    private TextView nameView, replyTimeView, contentView;
    private ReplyAdapter replyAdapter;
    EditText replyInput;
    private TextView sendButton;
    private ReportMessageCheckedInput reportInput;
    private boolean notified;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void initData() {
        fetchInput = new FetchOneCommentInput();
        reportInput = new ReportMessageCheckedInput();
        sendInput = new SendCommentInput();
        // The extras are longs narrowed to int, and a missing extra gives 0. For example
        // comment_id 42 makes fetchInput.comment_id 42 and sendInput.id "comment_42".
        reportInput.id = (int) getIntent().getLongExtra("message_id", 0L);
        int commentId = (int) getIntent().getLongExtra("comment_id", 0L);
        fetchInput.comment_id = commentId;
        notified = getIntent().getBooleanExtra("notified", true);
        sendInput.id = "comment_" + commentId;
        messageItem = new MessageListInfo.DataMessageItem();
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) (findViewById(R.id.student_title_content))).setText(getString(R.string.information_detail));
    }

    @Override
    protected void initView() {
        findViews();
        // findViews must run first, because the fetch callback writes into the views and into the
        // adapter that findViews creates.
        fetchComment(fetchInput);
    }

    private void findViews() {
        coverImage = (SimpleDraweeView) findViewById(R.id.sd_cover);
        avatarImage = (SimpleDraweeView) findViewById(R.id.user_avatar);
        replyTimeView = (TextView) findViewById(R.id.reply_time);
        timeView = (TextView) findViewById(R.id.tv_time);
        nameView = (TextView) findViewById(R.id.tv_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);

        RecyclerView replyList = (RecyclerView) findViewById(R.id.lv_item_homework1_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        replyList.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list that setReplies later refills in place.
        replyAdapter = new ReplyAdapter(this, new ArrayList<>());
        replyList.setAdapter(replyAdapter);

        articleLayout = (RelativeLayout) findViewById(R.id.rl_article);
        replyInput = (EditText) findViewById(R.id.et_recommend);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(sendInput);
            }
        });

        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before the first fetch has set the article id; Integer.valueOf then
                // expects that id to be decimal text.
                if (messageItem != null && !TextUtils.isEmpty(messageItem.id)) {
                    Intent intent = new Intent(MessageDetailActivity.this, ArticleDetailActivity.class);
                    intent.putExtra(StudentConstants.ID, Integer.valueOf(messageItem.id));
                    startActivity(intent);
                }
            }
        });
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView replyText;

        private ReplyViewHolder(View itemView) {
            super(itemView);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply);
        }

    }

    class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<OneCommentDetailInfo.ReplyData> replies;

        private ReplyAdapter(Context context, List<OneCommentDetailInfo.ReplyData> replies) {
            this.context = context;
            this.replies = replies;
        }

        /**
         * A null list is ignored so the current replies stay on screen. Otherwise the adapter's
         * own list is cleared and refilled rather than replaced, so the list passed in is not
         * kept.
         */
        private void setReplies(List<OneCommentDetailInfo.ReplyData> replies) {
            if (replies != null) {
                this.replies.clear();
                this.replies.addAll(replies);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReplyViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because createReplyViewHolder is the only holder factory and the
            // adapter has a single view type.
            bindReplyViewHolder((ReplyViewHolder) viewHolder, position);
        }

        public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_notice_reply, parent, false);
            return new ReplyViewHolder(view);
        }

        public void bindReplyViewHolder(ReplyViewHolder holder, int position) {
            final OneCommentDetailInfo.ReplyData data = replies.get(position);
            if (data != null) {
                String info;
                // With no reply target the line reads as a plain comment from realname; otherwise
                // it names both the replier and the person replied to. The formatted string is
                // parsed as HTML, so markup in the string resources is rendered.
                if(TextUtils.isEmpty(data.reply_realname)){
                    info = getString(R.string.parent_single_comment, data.realname, data.content);
                }else {
                    info = getString(R.string.parent_comment_reply, data.realname, data.reply_realname, data.content);
                }
                holder.replyText.setText(HtmlTextParser.parse(info));
                holder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which would report zero rows.
            return replies == null ? 0 : replies.size();
        }
    }

    private void showDetail(OneCommentDetailInfo info) {

        // An empty cover or avatar URL leaves whatever image the view already had rather than
        // clearing it.
        if (!TextUtils.isEmpty(info.comment_obj.abstract_img)) {
            coverImage.setImageURI(Uri.parse(info.comment_obj.abstract_img));
        }

        titleView.setText(info.comment_obj.name);
        timeView.setText(CollectionUtils.formatDate(info.comment_obj.create_time));

        if (!TextUtils.isEmpty(info.data.avatar_url)) {
            avatarImage.setImageURI(Uri.parse(info.data.avatar_url));
        }
        nameView.setText(info.data.realname);
        replyTimeView.setText(CollectionUtils.formatDateTime(info.data.create_time));
        contentView.setText(info.data.content);
        replyAdapter.setReplies(info.data.reply_data);

        // Keeps the article's id, title and cover for the header click, which needs the id to open
        // the article.
        messageItem.abstract_img = info.comment_obj.abstract_img;
        messageItem.id = info.comment_obj.id;
        messageItem.title = info.comment_obj.name;
    }

    private void sendComment(SendCommentInput input) {
        // Only the trimmed text decides whether the input is empty, but the content sent below is
        // the untrimmed input.
        if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {
            showToast(R.string.resource_search_input);
        } else {
            input.content = replyInput.getText().toString();
            input.action = "set_comment";

            // The request runs on an IO thread and its result arrives on the main thread, so the
            // callbacks can touch views directly.
            ApiClient.getInstance().setComment(input.toMap()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver<Object>(MessageDetailActivity.this) {
                        @Override
                        public void onNext(Object info) {
                            showToast(R.string.send_success);
                            // Reloading the whole comment is how the new reply appears in the
                            // list. The input is cleared only on success, so a failed send keeps
                            // the typed text.
                            fetchComment(fetchInput);
                            replyInput.setText("");
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            showToast(R.string.send_fail);
                        }
                    });
        }
    }

    private void fetchComment(FetchOneCommentInput input) {
        // Called on start and again after each successful send; every call issues a fresh request
        // with the same comment_id.
        showLoading(R.string.loading);
        ApiClient.getInstance().getOneComment(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<OneCommentDetailInfo>(this) {
                    @Override
                    public void onNext(final OneCommentDetailInfo info) {
                        showDetail(info);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // A failure shows the returned message and leaves the previously shown
                        // content in place.
                        showToast(msg);
                    }
                });
    }
}
