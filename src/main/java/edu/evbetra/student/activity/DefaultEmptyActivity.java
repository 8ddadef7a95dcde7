/*
 * Placeholder page for features that are not ready yet. It shows a title passed in the "title"
 * extra and finishes when back is tapped.
 */
package edu.evbetra.student.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

/**
 * 专门存放尚未准备好的页面
 */
public class DefaultEmptyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_empty;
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
        // An absent or empty title leaves the layout's default title text in place.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.student_title_content)).setText(title);
        }
    }

    @Override
    protected void initData() {

    }
}
