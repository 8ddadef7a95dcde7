/*
 * Shows the points-rule page: a back button and title, plus a WebView that loads a bundled HTML
 * page from the app's assets.
 */
package edu.evbetra.student.module.task.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class IntegralInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_info;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.student_title_content)).setText(getString(R.string.rule_introduction));
    }

    @Override
    protected void loadData() {
        //加载公式
        WebView webView= (WebView) this.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/formula/studentPoint.html");
    }
}
