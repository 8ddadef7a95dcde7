/*
 * Displays a report page in a WebView with the user's session cookie set for the page's host, and
 * lets the user share the page link. initViews reads the "url" extra, and loadData then configures
 * the WebView, replaces its cookies and loads that url, so url must be set before loadData runs.
 * The share button asks for storage write permission, and only when it is granted builds the share
 * parameters and passes them to ShareUtils with shareListener, which turns each outcome into a
 * toast.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import edu.evbetra.library.utils.ShareUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class WeeklyReportViewActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly_report_view;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.iv_share).setOnClickListener(view -> {
            new RxPermissions(this)
                    .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    .subscribe(granted -> onPermissionResult(granted));
        });

        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());
    }

    @Override
    protected void loadData() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so the page does not load.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });
        // Scripts are enabled, and on API 21 and later mixed-content mode is set to the
        // compatibility setting.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        syncCookies(getHostActivity(), url);
        webView.loadUrl(url);
    }

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView to free its resources when the screen closes.
        webView.destroy();
        super.onDestroy();
    }

    private String extractHost(String url) {
        String host = url.replace("http://", "").replace("https://", "");
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        return host;
    }

    private void syncCookies(Context context, String url) {
        try {
            // Clears every stored cookie, then sets only sessionid for the page's host; any
            // exception is logged and the page loads without it.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            // The cookie value is "sessionid=<id>" taken from the stored login response, scoped to
            // the host from extractHost.
            cookieManager.setCookie(extractHost(url), String.format("sessionid=%s", AppState.getLoginResponse().sessionid));
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("====_WeeklyReportView", "syncCookies: " + e.getMessage(), e);
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            String text = getString(R.string.share_cancel);
            Toast.makeText(getHostActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            // An error whose message contains "2008" gets the share_fault_no text; every other
            // error gets the generic share_fault text.
            if (throwable.getMessage().contains("2008")) {
                String text = getString(R.string.share_fault_no);
                Toast.makeText(getHostActivity(), text, Toast.LENGTH_LONG).show();
            } else {
                String text = getString(R.string.share_fault);
                Toast.makeText(getHostActivity(), text, Toast.LENGTH_LONG).show();
            }
            Log.e("====_WeeklyReportView", "onError: " + throwable.getMessage());
            throwable.printStackTrace();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            String text = getString(R.string.share_sec);
            Toast.makeText(getHostActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    private void onPermissionResult(Boolean granted) {
        // A denied permission ends sharing with a failure toast; nothing is sent to ShareUtils.
        if (granted == false) {
            ToastUtils.showToast(this, R.string.share_fault);
            Log.e("====_WeeklyReportView", "can not get permission");
            return;
        }

        // Shares the report URL with the launcher icon, the weekly-report title and description
        // strings.
        ShareUtils.ShareParams params = new ShareUtils.ShareParams(url,
                R.drawable.ic_launcher,
                getString(R.string.week_report_share_title),
                getString(R.string.week_report_share_desc),
                R.drawable.ic_launcher
        );
        ShareUtils.share(getHostActivity(), params, shareListener);
    }
}
