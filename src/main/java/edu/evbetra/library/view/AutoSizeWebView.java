/*
 * A WebView that resizes its own height to fit the loaded page. It enables JavaScript and
 * registers itself under the name "size_detector"; when a page finishes, a script passes the
 * body's scrollHeight to onGetHeight, which scales it by screen density and posts the new height
 * to the main thread as layout params.
 */
package edu.evbetra.library.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AutoSizeWebView extends WebView {

    public AutoSizeWebView(Context context) {
        this(context, null);
    }

    public AutoSizeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context, attrs, defStyle);
    }

    private void initWebView(Context context, AttributeSet attrs, int defStyle) {
        getSettings().setJavaScriptEnabled(true);
        // Exposes the @JavascriptInterface methods of this view under the name the script below
        // calls.
        addJavascriptInterface(this, "size_detector");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:size_detector.onGetHeight(window.document.body.scrollHeight)");
            }
        });
    }

    private void setHeight(final int height) {
        // JavaScript interface calls do not arrive on the UI thread, so the layout change is
        // posted to the main looper; the view must already have layout params.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = height;
                setLayoutParams(lp);
            }
        });
    }

    @JavascriptInterface
    public void onGetHeight(int height) {
        Log.i("====_AutoWebView", "onGetHeight() called with: " + "height = [" + height + "]");
        // Page heights are in CSS pixels; at density 2.0 a height of 500 becomes 1000 screen
        // pixels.
        height = (int) (height * getContext().getResources().getDisplayMetrics().density);
        setHeight(height);
    }
}
