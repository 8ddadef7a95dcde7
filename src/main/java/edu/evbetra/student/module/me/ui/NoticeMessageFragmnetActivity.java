/*
 * Hosts one of two lists: NoticeFragment with the class_notice title when the "isNotice" extra is
 * true, otherwise MessageFragment with the comment_message title (the default when the extra is
 * missing). initViews stores the flag, and initListeners and loadData both read it, so they depend
 * on initViews having set it first.
 */
package edu.evbetra.student.module.me.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class NoticeMessageFragmnetActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private boolean isNotice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_message_fragment;
    }

    @Override
    protected void initListeners() {
        backButton = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(getString(isNotice ? R.string.class_notice : R.string.comment_message));
    }

    @Override
    protected void loadData() {
        showFragment(isNotice ? new NoticeFragment() : new MessageFragment());
    }

    @Override
    protected void initViews() {
        isNotice = getIntent().getBooleanExtra("isNotice", false);
    }
}
