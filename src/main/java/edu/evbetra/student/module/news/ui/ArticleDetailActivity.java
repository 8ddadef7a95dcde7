/*
 * Shows one news article passed in as a NewsItem extra. The detail is fetched and rendered into a
 * WebView, a paged comment list is loaded below it, and a bottom bar sends new comments and offers
 * sharing. loadData relies on initViews having already set newsItem and commentService. Row
 * actions such as opening replies or adding and removing thumbs go through the inner
 * CommentActionListener, which calls CommentService and then refetches only the touched comment to
 * redraw its row. Sharing first asks for storage permission, then hands ShareUtils a link built
 * from the article id.
 */
package edu.evbetra.student.module.news.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.KeyboardUtils;
import edu.evbetra.library.utils.ShareUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.CommentService;
import edu.evbetra.student.module.main.CommentTools;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.news.api.input.ArticleDetailInput;
import edu.evbetra.student.module.news.api.response.ArticleDetailInfo;
import edu.evbetra.student.module.news.api.response.NewsItem;
import edu.evbetra.student.module.news.ui.adapter.CommentAdapter;
import edu.evbetra.student.module.news.ui.adapter.CommentRequest;
import edu.evbetra.student.module.news.ui.adapter.EmptyCommentListener;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.RefreshHelper;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.SimpleTextWatcher;

import java.text.SimpleDateFormat;

public class ArticleDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView publishTimeView;
    private WebView contentWebView;
    private TextView sendView;
    private EditText commentInput;
    /**
     * Set from the launching Intent in initViews. Its id keys the detail request, the comment
     * list, new comments and the share link.
     */
    private NewsItem newsItem;
    private CommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private LoadMoreFooterView loadMoreFooter;
    private IRecyclerView commentRecycler;
    private CommentService commentService;
    /**
     * Drives comment paging: refresh reloads the list, and loadMore fetches the next page. It is
     * called at startup, after a comment is sent and when the scroll view reaches the bottom.
     */
    private RefreshHelper commentListPresenter;
    /**
     * Typed as the adapter package's listener but holds the inner CommentActionListener. The reply
     * dialog gets the same instance, so actions taken there update rows in this list.
     */
    private edu.evbetra.student.module.news.ui.adapter.CommentActionListener commentActionListener;
    private NestedScrollView scrollView;
    private ImageView replyIcon;
    private TextView commentCountView;
    private TextView flowCountView;

    /**
     * Handles comment row actions. A thumb change goes to the server first, and only on success is
     * that single comment refetched. Errors are ignored and the row stays as it was.
     */
    private class CommentActionListener extends EmptyCommentListener {
        @Override
        public void showReplies(int position, Comment comment) {
            // The scroll offset is saved before the dialog opens and restored when it is
            // dismissed, so the article stays where the user left it.
            final int scrollX = scrollView.getScrollX();
            final int scrollY = scrollView.getScrollY();
            new CommentReplyDialog()
                    .setActivity(getHostActivity())
                    .setComment(comment)
                    .setPosition(position)
                    .setCommentService(commentService)
                    .setListener(commentActionListener)
                    .setDismissCallback(() -> scrollView.scrollTo(scrollX, scrollY))
                    .showDialog();
        }

        @Override
        public void thumbUp(final int position, final long commentId) {
            commentService.addThumb(commentId,
                    resp -> ArticleDetailActivity.this.refreshComment(position, commentId),
                    err -> {
                    });
        }

        @Override
        public void refreshComment(int position, Comment comment) {
            commentAdapter.refreshComment(position, comment);
        }

        @Override
        public void cancelThumbUp(final int position, final long commentId) {
            commentService.revokeThumb(commentId,
                    resp -> ArticleDetailActivity.this.refreshComment(position, commentId),
                    err -> {
                    });
        }
    }

    /**
     * Fetches the latest copy of one comment and replaces the row at position. A failed fetch is
     * dropped silently.
     */
    private void refreshComment(final int position, long commentId) {
        commentService.fetchComment(commentId,
                newInfo -> commentActionListener.refreshComment(position, newInfo.data),
                error -> {
                });
    }

    /**
     * The item travels as a Serializable extra under the key content, which initViews reads back.
     */
    public static void start(Context context, NewsItem newsItem) {
        Intent starter = new Intent(context, ArticleDetailActivity.class);
        starter.putExtra("content", newsItem);
        context.startActivity(starter);
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @param platform 平台类型
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each ending callback clears the loading state before showing its toast, whatever the
            // outcome.
            dismissLoading();
            ToastUtils.showToast(getApplicationContext(), R.string.share_sec);
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            dismissLoading();
            // An error message containing 2008 gets its own toast text; any other failure shows
            // the general share failure text.
            if (t.getMessage().contains("2008")) {
                ToastUtils.showToast(getApplicationContext(), R.string.share_fault_no);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.share_fault);
            }
            Log.e("====_ArticleDetail", "onError: " + t.getMessage());
            t.printStackTrace();
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dismissLoading();
            ToastUtils.showToast(getApplicationContext(), R.string.share_cancel);
        }
    };

    private void doShare(View view) {
        Log.i("====_ArticleDetail", "doShare: id=" + view.getId());
        String shareContentUrl = "https://" + ApiConfig.host + "/news/index.html?id=" + newsItem.id;
        ShareUtils.ShareParams shareParams = new ShareUtils.ShareParams(
                shareContentUrl, newsItem.abstract_img, newsItem.title, newsItem.content, R.drawable.ic_launcher);
        int id = view.getId();
        // Only the four share buttons carry this click handler, so one of the branches below picks
        // the platform.
        SHARE_MEDIA platform = null;
        if (id == R.id.share_weixin) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (id == R.id.share_circle) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (id == R.id.share_qq) {
            platform = SHARE_MEDIA.QQ;
        } else if (id == R.id.share_qqzone) {
            platform = SHARE_MEDIA.QZONE;
        }
        ShareUtils.shareToPlatform(getHostActivity(), shareParams,
                platform,
                shareListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.edu_hot_news);
    }

    /**
     * Order matters. initCommentBar sets commentInput and the count views before initCommentList,
     * whose callbacks and scroll listener use them. The WebViewClient is set before loadArticle so
     * the image fitting runs on the loaded content. Having no network only shows a toast, and
     * loading still goes ahead.
     */
    @Override
    protected void loadData() {
        initCommentBar();
        titleView = (TextView) findViewById(R.id.tv_title);
        publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
        contentWebView = (WebView) findViewById(R.id.tv_article_content);
        initCommentList();
        if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_fail));
        }
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each page load so the images in the loaded HTML get their width
                // capped.
                fitWebImages();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops every link click from loading, whether in this view or in
                // an outside browser.
                return true;
            }//只显示当前WebView,不显示浏览器
        });
        setupShareButtons();
        loadArticle();
    }

    private void initCommentBar() {
        flowCountView = (TextView) findViewById(R.id.tv_flow_count);
        replyIcon = (ImageView) findViewById(R.id.iv_reply);
        commentCountView = (TextView) findViewById(R.id.tv_article_reply_count);
        NestedScrollView nsv = (NestedScrollView) findViewById(R.id.nsv_content);
        // Both the reply icon and the count text jump the scroll view to the top of the comment
        // list. getTop is read at click time, so it reflects the current layout.
        final View.OnClickListener listener = v -> {
            int distance = commentRecycler.getTop();
            nsv.scrollTo(0, distance);
        };
        replyIcon.setOnClickListener(listener);
        flowCountView.setOnClickListener(listener);

        sendView = (TextView) findViewById(R.id.tv_send);
        commentInput = (EditText) findViewById(R.id.et_recommend);
        sendView.setOnClickListener(v -> {
            // Sends the comment, then hides the keyboard only while the window's soft input mode
            // is still unspecified.
            sendComment();
            hideSoftInputByDefault();
        });
        commentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Caps input at 500 characters. For example, pasting 520 characters keeps the
                // first 500, shows a toast and puts the cursor at the end. setText runs this
                // watcher again, and at 500 characters that pass only recolours the send button.
                if (s.length() > 500) {
                    commentInput.setText(s.subSequence(0, 500));
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.comment_max_msg, 500));
                    commentInput.setSelection(500);//光标移动到最后一位
                }
                if (s.length() > 0) {
                    sendView.setTextColor(getResources().getColor(R.color.text_green));
                } else {
                    sendView.setTextColor(getResources().getColor(R.color.article_comment_time));
                }
            }
        });
        // While the box has focus, the send button takes the place of the comment count and the
        // reply icon; losing focus swaps them back.
        commentInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {//获取焦点
                commentCountView.setVisibility(View.GONE);
                replyIcon.setVisibility(View.GONE);
                sendView.setVisibility(View.VISIBLE);
            } else {//失去焦点
                commentCountView.setVisibility(View.VISIBLE);
                replyIcon.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
            }
        });
    }

    private void setupShareButtons() {
        // Each share button first asks for write-storage permission. Refusal shows the share
        // failure toast and nothing is shared. The clicked view is kept so doShare can tell the
        // platform from its id.
        View.OnClickListener onShareButtonClicked = view -> new RxPermissions(getHostActivity()).
                request(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                subscribe(granted -> {
                    if (!granted) {
                        ToastUtils.showToast(ArticleDetailActivity.this, R.string.share_fault);
                        Log.e("====_ArticleDetail", "can not get permission");
                    } else {
                        doShare(view);
                    }
                });
        findViewById(R.id.share_weixin).setOnClickListener(onShareButtonClicked);
        findViewById(R.id.share_circle).setOnClickListener(onShareButtonClicked);
        findViewById(R.id.share_qq).setOnClickListener(onShareButtonClicked);
        findViewById(R.id.share_qqzone).setOnClickListener(onShareButtonClicked);
    }

    private void fitWebImages() {
        /**
         * 设置网页自适应
         */
        String fitImageJS =
                "javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];    " +
                        "img.style.maxWidth = '100%';" +
                        "}" +
                        "})()";
        // A javascript: URL runs the script against the current page instead of replacing it. It
        // is called from onPageFinished so the img elements already exist.
        contentWebView.loadUrl(fitImageJS);
    }

    private void initCommentList() {
        commentRecycler = (IRecyclerView) findViewById(R.id.rv_news_comment);
        scrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        loadMoreFooter = (LoadMoreFooterView) commentRecycler.getLoadMoreFooterView();
        layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);
        commentRecycler.setHasFixedSize(true);
        // Nested scrolling is off, so the list moves with the surrounding NestedScrollView. Paging
        // is then triggered from that scroll view's listener below.
        commentRecycler.setNestedScrollingEnabled(false);
        // Starts with no data; RefreshHelper fills it from CommentRequest.forArticle using this
        // article's id.
        commentAdapter = new CommentAdapter(null);
        commentActionListener = new CommentActionListener();
        commentAdapter.setListener(commentActionListener);
        commentRecycler.setAdapter(commentAdapter);
        // Both the data callback and the error callback reset the input hint, so the put-comment
        // hint shows whatever the load result.
        commentListPresenter = new RefreshHelper<>(commentRecycler, commentAdapter,
                CommentRequest.forArticle(newsItem.id))
                .setDataCallback(output -> commentInput.setHint(getString(R.string.resource_put_commend)))
                .setErrorCallback(output -> commentInput.setHint(getString(R.string.resource_put_commend)));
        // The first comments are requested here, before the article detail request starts in
        // loadArticle.
        commentListPresenter.refresh();
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The hint is restored on scroll only while the box holds no non-blank text.
            if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                commentInput.setHint(getString(R.string.resource_put_commend));
            }
            // scrollY equals content height minus viewport height only at the very bottom. For
            // example, content 3000 px tall in a 1800 px view calls loadMore at scrollY 1200.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                commentListPresenter.loadMore();
            }
        });
    }

    private void loadArticle() {
        ArticleDetailInput input = new ArticleDetailInput();
        // Asks for action get_news with the article id. The response fills the title, the date,
        // both counts and the web view.
        input.action = "get_news";
        input.id = newsItem.id;
        ApiProvider.getNewsApi().getArticleDetail(input.toMap()).subscribe(ResponseObserver.subscribe((ArticleDetailInfo o) -> {
            titleView.setText(o.data.title);
            // A post_time in the input pattern is shown with only its date part. Any parse failure
            // is swallowed, and the date view keeps its previous text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd");
            try {
                publishTimeView.setText(sdfOut.format(sdf.parse(o.data.post_time)));
            } catch (Exception e) {
            }
            // The same count fills both the flow count text and the short count beside the reply
            // icon.
            int commentCount = o.data.comments_count;
            flowCountView.setText(getString(R.string.flow_comment_count, commentCount));
            commentCountView.setText(String.valueOf(commentCount));
            // The body is HTML handed to AppUtils.loadFormulaHtml. When it finishes loading,
            // onPageFinished runs fitWebImages.
            AppUtils.loadFormulaHtml(contentWebView, o.data.content);
        }));
    }

    private void sendComment() {
        // Blank or whitespace-only input is not sent; a toast asks for input instead.
        if (android.text.TextUtils.isEmpty(commentInput.getText().toString().trim())) {
            showToast(R.string.resource_search_input);
        } else {
            // The untrimmed text is sent, so leading and trailing spaces stay in the comment.
            commentService.replyToSource(commentInput.getText().toString(),
                    newsItem.id,
                    commentInfo -> {
                        showToast(R.string.send_recommend_ses);
                        // On success the user is granted points under integralRule204, the
                        // keyboard closes, the box is cleared and the comment list refreshes so
                        // the new comment appears.
                        IntegralService.getInstance().grantIntegral(IntegralService.integralRule204);
                        KeyboardUtils.hideKeyboard(getHostActivity());
                        commentInput.setText("");
                        commentListPresenter.refresh();//发布评论成功后 刷新评论列表
                    },
                    error -> showToast(R.string.send_recommend_error));
            // Resets the hint as soon as the request starts, without waiting for its result.
            commentInput.setHint(getString(R.string.resource_put_commend));
        }
    }

    private void hideSoftInputByDefault() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Switches to a hidden soft input state only when no state was set; an explicitly set mode
        // is left alone.
        if (layoutParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    protected void initViews() {
        // Both fields must be set here before loadData runs, because initCommentList, loadArticle
        // and sendComment read newsItem.id and the comment actions use commentService.
        newsItem = (NewsItem) getIntent().getSerializableExtra("content");
        commentService = CommentTools.getArticleCommentService();
    }
}
