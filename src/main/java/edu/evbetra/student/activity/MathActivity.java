package edu.evbetra.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.Objects;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.LogUtils;

/**
 * 公式编辑器的功能，这个页面通过申请stub调用JS。
 */
public class MathActivity extends BaseActivity {
    int position;
    String answer;
    WebView webView;

    private ViewGroup container;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_math;
    }

    @Override
    protected void initViews() {
        container = (ViewGroup) findViewById(R.id.container);
        Log.i("====_MathActivity", "setContentView: create webview");
        webView = new WebView(this);
        container.addView(webView);
        configureWebView();
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "stub");
        webView.setFocusableInTouchMode(true);
        webView.loadUrl("file:///android_asset/formula/fe.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String lbstudyStub = "lbstudy://";
                //正常加载
                if (!url.startsWith(lbstudyStub)) {
                    return false;
                }
                // stub 调用
                url = url.replaceFirst(lbstudyStub, "");
                String[] fields = url.split("/", 3);
                // A link with no slash after the prefix cannot name a method, so it is logged and
                // consumed without loading anything.
                if (fields.length < 2) {
                    LogUtils.logException(new RuntimeException());
                    return true;
                }

                if (Objects.equals("stub", fields[0])) {
                    String params = "";
                    for (int i = 2; i < fields.length; i++) {
                        params += fields[i];
                    }
                    view.loadUrl("javascript:window.stub." + fields[1] + "(" + params + ")");
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("POSITION", -1);
        answer = intent.getStringExtra("ANSWER");
        if (!TextUtils.isEmpty(answer)) {
            // Only MathML text, meaning text that starts with <math, is kept; anything else
            // becomes empty. The value is then single-quoted, so "<math>x</math>" becomes
            // "'<math>x</math>'" and a rejected answer becomes "''".
            if (!answer.startsWith("<math")) {
                answer = "";
            }
            answer = "'" + answer + "'";
        }
        // -1 is the default when POSITION is missing. It is logged, but the page still opens.
        if (position == -1) {
            LogUtils.logException(new RuntimeException());
        }
    }

    /**
     * 回调函数
     */
    @JavascriptInterface
    public void onGetMathResult(final String latex) {
        // JavaScript interface methods are called off the main thread, so setting the result and
        // finishing are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResultEntity result = new ResultEntity();
                result.setPosition(position);
                result.setAnswerLatex(latex);
                Intent intent = new Intent();
                intent.putExtra("RESULT", new Gson().toJson(result));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @JavascriptInterface
    public void onLog(String msg) {
        Log.i("====_MathActivity", "onLog: " + msg);
    }
}
