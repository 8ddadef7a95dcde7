/*
 * Shows a web page inside the app: the address comes from the intent's "url" extra and is loaded
 * into the layout's WebView, relying on initData having run before initContentView; the view is
 * destroyed with the activity.
 */
package edu.evbetra.student.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;


public class StudentH5Activity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_h5;
    }

    @Override
    protected void initData() {
        url=getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initContentView(){
        webView= (WebView) findViewById(R.id.web_view);
        // Loads every navigated link back into this same WebView and returns true, so tapped links
        // stay on this screen instead of going to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // 加载需要显示的网页
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

}
