/*
 * Shows a screen whose title comes from the "title" extra of the starting intent, with a back
 * button that closes it.
 */
package edu.evbetra.student.module.me.ui;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class StudentCommonToolActivity extends BaseActivity {
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_common_tools;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.student_title_content)).setText(title);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        // initListeners shows this title, so it must be read here first; if the extra is absent,
        // the title view shows no text.
        title = this.getIntent().getStringExtra("title");
    }
}
