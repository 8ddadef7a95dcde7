/*
 * Shows the common-tools screen, a fixed layout whose title bar gets the tools heading and a back
 * listener; it loads no other views or data.
 */
package edu.evbetra.student.activity;

import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class StudentToolsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_tools;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(
                new StudentToolsBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_common_tools);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }
}
