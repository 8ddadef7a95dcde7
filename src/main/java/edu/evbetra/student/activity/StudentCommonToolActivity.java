/*
 * Shows the common tools screen, titled with the string from the title extra; the back button gets
 * a CommonToolBackListener and the body needs no view setup.
 */
package edu.evbetra.student.activity;

import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;

/**
 * 常用工具界面
 */
public class StudentCommonToolActivity extends BaseActivity {
    private String title;

    @Override
    protected void readIntentExtras() {
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_common_tools;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new CommonToolBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(title);
    }

}
