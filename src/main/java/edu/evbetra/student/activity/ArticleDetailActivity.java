/*
 * Shows one article with its comments. The article item arrives in the intent, its body is fetched
 * into a WebView, and its comments are fetched page by page into an IRecyclerView inside a scroll
 * view. Requests run on the I/O scheduler and report to subscriber classes on the main thread. The
 * single commentInput carries the target of the next send in its id prefix, which onReply and
 * onSubReply switch from the article to a comment or a reply. A share popup, built once and
 * reused, hands a web link to the article to one of four platforms through ShareAction, and
 * shareListener receives the result.
 */
package edu.evbetra.student.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.KeyboardUtil;
import edu.evbetra.library.utils.NetworkUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.CommentAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.input.AritcleReplyInput;
import edu.evbetra.student.model.input.ArticleCommentInput;
import edu.evbetra.student.model.input.ArticleDetailInput;
import edu.evbetra.student.model.input.SendCommentInput;
import edu.evbetra.student.model.output.DataArticleItem;
import edu.evbetra.student.model.output.MessageListInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, CommentAdapter.OnItemReplyListener {
    IRecyclerView recyclerView;
    LoadMoreFooterView loadMoreFooter;
    LinearLayoutManager layoutManager;
    int page = 1;
    boolean isRefreshing = false;
    boolean isReplying = false;
    SendCommentInput commentInput;
    /**
     * 0 at start and 2 once onLoadMore has run.
     */
    @RefreshMode
    int loadMode;
    CommentAdapter commentAdapter;
    AritcleReplyInput replyInput;
    int replyPosition;
    MessageListInfo.DataMessageItem article;
    TextView titleText;
    TextView publishTimeText;
    WebView webView;
    EditText commentEdit;
    TextView commentCountText;
    private TextView sendText;
    // 分享文章
    private ImageView shareButton;
    private UMImage thumbImage;
    PopupWindow popupWindow;
    View sharePopupView;
    private ImageView dismissButton;
    private LinearLayout weixinButton;
    private LinearLayout weixinZoneButton;
    private LinearLayout qqButton;
    private LinearLayout qqZoneButton;
    /**
     * Time of the last share through the ll_qq entry that was let through; starting at 0 means the
     * first such tap always passes.
     */
    private long lastShareClickTime;
    private boolean tooFast;

    //分享文章到友盟
    private UMShareListener shareListener = new ShareResultListener(this);


    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.student_title_content)).setText(article.category_name);
        shareButton = (ImageView) findViewById(R.id.student_title_refresh);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setBackgroundResource(R.drawable.share_article_content);
        // The share icon is sized to 20 dp as density times 20. On a 3.0 density screen, for
        // example, it becomes 60 by 60 pixels.
        float mdensity = getApplicationContext().getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        params.height = (int) (mdensity * 20);
        params.width = (int) (mdensity * 20);
        shareButton.setLayoutParams(params);
        commentInput = new SendCommentInput();
        // Top-level comments target the article itself through the resource_ prefix; for example,
        // article id 42 gives resource_42.
        commentInput.id = "resource_" + article.id;
    }

    @Override
    protected void initData() {
        article = (MessageListInfo.DataMessageItem) getIntent().getSerializableExtra("content");
        // The share thumbnail is built once here from the article's abstract image and reused by
        // every share.
        thumbImage = new UMImage(this, article.abstract_img);
        replyInput = new AritcleReplyInput();
        loadMode = 0;
    }

    @Override
    protected void initView() {
        sendText = (TextView) findViewById(R.id.tv_send);
        commentEdit = (EditText) findViewById(R.id.et_recommend);
        sendText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        publishTimeText = (TextView) findViewById(R.id.tv_publish_time);
        webView = (WebView) findViewById(R.id.tv_article_content);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        initCommentList();

        // Both requests are only started here; their results arrive later on the main thread, in
        // either order.
        loadComments();
        loadArticle();

        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            ToastUtils.show(getApplicationContext(), getApplicationContext().getString(R.string.network_fail));
        }
        // Set after loadArticle starts but before its result can be delivered, since that delivery
        // is posted to the main thread, which is still busy running this method.
        webView.setWebViewClient(new ArticleWebViewClient(ArticleDetailActivity.this));
    }

    /**
     * 限制网页中图片的最大宽度
     */
    final void loadImageScaleScript() {
        // Only img elements already in the DOM when the script runs are capped at the page width,
        // so it has to run after the content has loaded.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "var img = objs[i];    " +
                "img.style.maxWidth = '100%';" +
                "}" +
                "})()");
    }

    private void initCommentList() {
        recyclerView = (IRecyclerView) findViewById(R.id.rv_news_comment);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer NestedScrollView moves the comment list along with
        // the article instead of the list scrolling on its own.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Created with null data, so the list starts empty until comments are supplied.
        commentAdapter = new CommentAdapter(null);
        commentAdapter.setOnItemReplyListener(this);
        recyclerView.setAdapter(commentAdapter);
        scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
    }

    /**
     * 加载文章内容
     */
    private void loadArticle() {
        ArticleDetailInput detailInput = new ArticleDetailInput();
        detailInput.action = "get_news";
        detailInput.id = article.id;
        ApiClient.getInstance().getArticleDetail(detailInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ArticleDetailSubscriber(ArticleDetailActivity.this));

    }

    final void loadComments() {
        ArticleCommentInput input = new ArticleCommentInput();
        input.action = "get_news_comment";
        input.resource_id = article.id;
        // Uses the current page, so onLoadMore must raise page before calling this.
        input.page = page;
        ApiClient.getInstance().getCommentList(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommentsSubscriber(ArticleDetailActivity.this));
    }

    private void sendComment(SendCommentInput sendCommentInput) {
        // Whitespace-only input counts as empty and only shows a toast; otherwise the text is sent
        // untrimmed.
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            showToast(R.string.resource_search_input);
        } else {
            // Restores the default hint, replacing any reply-to hint set by onReply or onSubReply.
            commentEdit.setHint(getString(R.string.resource_put_commend));
            sendCommentInput.content = commentEdit.getText().toString();
            sendCommentInput.action = "set_comment";
            ApiClient.getInstance().sendComment(sendCommentInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SendCommentSubscriber(ArticleDetailActivity.this));
        }
    }

    private void sendReply(AritcleReplyInput replyInput1) {
        replyInput1.action = "get_news_reply";
        // The page is always 2 for this request, whichever comment is being answered.
        replyInput1.page = 2;
        ApiClient.getInstance().sendReply(replyInput1.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReplySubscriber(ArticleDetailActivity.this));
    }

    // 友盟分享平台
    @Override
    public void onClick(View view) {
        // The share link and its thumbnail, description and title are built on every click, even
        // for clicks that do not share.
        UMWeb shareWeb = new UMWeb("https://" + ApiClient.host + "/news/index.html?id=" + article.id);
        shareWeb.setThumb(thumbImage);  //缩略图
        shareWeb.setDescription(article.content);//描述
        shareWeb.setTitle(article.title);//标题
        switch (view.getId()) {
            case R.id.student_title_refresh:
                showSharePopup();
                break;
            case R.id.student_title_back_img:
                finish();
                break;
            case R.id.iv_dismiss:
                popupWindow.dismiss();
                break;
            case R.id.ll_weixin:
                showLoading(R.string.loading);
                new ShareAction(ArticleDetailActivity.this).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                        .setCallback(shareListener)//回调监听器
                        .share();
                break;
            case R.id.ll_weixin_zone:
                showLoading(R.string.loading);
                new ShareAction(ArticleDetailActivity.this).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                        .setCallback(shareListener)//回调监听器
                        .share();
                break;
            case R.id.ll_qq:
                long curTime = System.currentTimeMillis();
                // Taps on the ll_qq entry less than 1000 ms apart are refused, and only accepted
                // taps move lastShareClickTime. For example, taps at 0, 600 and 1200 ms share, are
                // refused, then share again, because 1200 − 0 ≥ 1000.
                if (curTime - lastShareClickTime < 1000) {
                    tooFast = true;
                    ToastUtils.show(ArticleDetailActivity.this, R.string.not_to_fast, Gravity.CENTER);
                } else {
                    tooFast = false;
                    lastShareClickTime = curTime;
                    showLoading(R.string.loading);
                    new ShareAction(ArticleDetailActivity.this).withMedia(shareWeb)
                            .setPlatform(SHARE_MEDIA.QQ)//传入平台
                            .setCallback(shareListener)//回调监听器
                            .share();
                }

                break;
            case R.id.ll_qq_zone:
                showLoading(R.string.loading);
                new ShareAction(ArticleDetailActivity.this).withMedia(shareWeb)
                        .setPlatform(SHARE_MEDIA.QZONE)//传入平台
                        .setCallback(shareListener)//回调监听器
                        .share();
                break;
            case R.id.tv_send:

                sendComment(commentInput);
                // softInputMode holds state and adjust bits together, so this matches only when no
                // flag at all is set; in that case the keyboard is set to stay hidden.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
        }
    }

    /**
     * 分享文章
     */
    private void showSharePopup() {
        KeyboardUtil.hideKeyboard(this);
        // The popup and its view are built on first use and then reused, so the listeners below
        // are attached only once.
        if (popupWindow != null) {
            popupWindow.showAsDropDown(findViewById(R.id.teacher_title), 0, 0);
        } else {
            sharePopupView = LayoutInflater.from(this).inflate(R.layout.share_model, null);
            popupWindow = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable with outside touches enabled, so the back key and taps outside can close
            // it; its full-screen size covers the page below the title.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable colorDrawable = new ColorDrawable(0x0B000000);
            popupWindow.setBackgroundDrawable(colorDrawable);
            popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
            // Touches on the popup's own view go to DismissTouchListener.
            sharePopupView.setOnTouchListener(new DismissTouchListener(this));
            dismissButton = (ImageView) sharePopupView.findViewById(R.id.iv_dismiss);
            dismissButton.setOnClickListener(this);
            weixinButton = (LinearLayout) sharePopupView.findViewById(R.id.ll_weixin);
            weixinButton.setOnClickListener(this);
            weixinZoneButton = (LinearLayout) sharePopupView.findViewById(R.id.ll_weixin_zone);
            weixinZoneButton.setOnClickListener(this);
            qqButton = (LinearLayout) sharePopupView.findViewById(R.id.ll_qq);
            qqButton.setOnClickListener(this);
            qqZoneButton = (LinearLayout) sharePopupView.findViewById(R.id.ll_qq_zone);
            qqZoneButton.setOnClickListener(this);
            popupWindow.showAsDropDown(findViewById(R.id.teacher_title), 0, 0);
        }
    }

    @Override
    public void onReply(int position, DataArticleItem item) {
        replyPosition = position;
        // Replying reuses the comment box: the hint names the person, and commentInput now points
        // at the comment through the comment_ prefix. This id is not reverted in this class.
        KeyboardUtil.showKeyboard(commentEdit);
        commentEdit.setHint(getString(R.string.reply_to, item.realname));
        isReplying = true;
        commentInput.id = "comment_" + item.comment_id;
        replyInput.comment_id =  item.comment_id;
    }


    @Override
    public void onSubReply(int position, int commentId, long id, String name) {
        replyPosition = position;
        KeyboardUtil.showKeyboard(commentEdit);
        commentEdit.setHint(getString(R.string.reply_to, name));
        isReplying = true;
        // Replies to a reply use the reply_ prefix with the reply's own id, while replyInput keeps
        // the parent comment id.
        commentInput.id = "reply_" + id;
        replyInput.comment_id = commentId;
    }

    @Override
    public void onLoadMore() {
        // page is raised first so loadComments asks for the next page. loadMode is set after the
        // call but still before the response is handled, because that response is delivered later
        // on the main thread.
        page++;
        loadComments();
        loadMode = 2;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
    }

}
