/*
 * Shows a web page in a WebView for a URL passed in the intent, with a title bar only when a title
 * is given. Each navigation is offered first to a handler for in-app action links, then to a
 * payment handler. The first handler that returns true stops the WebView from loading the URL
 * itself. Action links open a new instance of this screen on a built web address. Payment links go
 * to the external WeChat app, through the Alipay SDK interceptor, or are reloaded with a Referer
 * header.
 */
package edu.evbetra.student.module.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentH5Activity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;

    /**
     * Without a title the screen hides its title bar.
     */
    public static void start(Context context, String url) {
        StudentH5Activity.start(context, url, null);
    }

    public static void start(Context context, String url, String title) {
        Intent targetIntent = new Intent(context, StudentH5Activity.class);
        targetIntent.putExtra("url", url);
        // An empty title is left out of the intent, so initListeners sees null and hides the bar.
        if (!TextUtils.isEmpty(title)) {
            targetIntent.putExtra("title", title);
        }
        context.startActivity(targetIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_h5;
    }

    @Override
    protected void initListeners() {
        if (!TextUtils.isEmpty(title)) {
            View backIv = findViewById(R.id.student_title_back_img);
            backIv.setOnClickListener(v -> finish());

            TextView titleView = (TextView) findViewById(R.id.student_title_content);
            titleView.setText(title);
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {

            // Order matters: action links are checked before payment links, and the loop stops at
            // the first handler that takes the URL.
            private final List<UrlHandler> urlHandlers = new ArrayList<UrlHandler>() {{
                add(new ActionUrlHandler());
                add(new PayUrlHandler());
            }};

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only delegates to the default behaviour.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                for (UrlHandler urlHandler : urlHandlers) {
                    if (urlHandler.shouldOverrideUrl(view, url)) {
                        return true;
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is on so the hosted pages, including payment pages, can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        //https页面可加载http图片等混合内容，不加载http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's native resources before the activity is torn down. This assumes
        // loadData ran and assigned webView.
        webView.destroy();
        super.onDestroy();
    }

    private static abstract class UrlHandler {
        public abstract boolean shouldOverrideUrl(WebView view, String url);
    }

    private class PayUrlHandler extends UrlHandler {

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            // WeChat pay links are handed to an external app. If none can open them, a toast asks
            // for a newer app version. True is returned either way, so the WebView never tries to
            // load this scheme.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(StudentH5Activity.this, R.string.wx_app_version_low);
                }
                return true;
            }

            // 支付宝 H5 支付拦截，结果页通过回调加载
            if (new PayTask(StudentH5Activity.this)
                    .payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String url = result.getReturnUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // WebView calls must run on the UI thread, so the return URL is
                                // loaded through runOnUiThread. An empty return URL is ignored.
                                StudentH5Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(url);
                                    }
                                });
                            }
                        }
                    })) {
                return false;
            }

            // 带上 Referer 请求头加载
            if (url.startsWith("https://wx.tenpay.com")) {
                Map<String, String> extraHeader = new HashMap<>();
                extraHeader.put("Referer", "http://study-portal-net.example");
                view.loadUrl(url, extraHeader);
                return true;
            }
            return false;
        }
    }

    private class ActionUrlHandler extends UrlHandler {

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            if (url.startsWith("action://question-detail?id=")) {
                String realUrl = "https://www.study-portal.example/retail/" + url.substring("action://".length());
                StudentH5Activity.start(getHostActivity(), realUrl);
                return true;
            }
            return false;
        }
    }
}
