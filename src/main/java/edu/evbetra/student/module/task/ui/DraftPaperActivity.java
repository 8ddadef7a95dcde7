/*
 * Shows a full-screen scratch paper: loadData looks up the PaperView and routes four buttons to
 * clear, undo, recover or close. Closing by button or by back finishes with the same slide
 * animation used when DoingHomeWorkActivity opens this screen.
 */
package edu.evbetra.student.module.task.ui;

import android.view.View;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.view.PaperView;

/**
 * 草稿纸
 */

public class DraftPaperActivity extends BaseActivity implements View.OnClickListener {

    private PaperView paperView;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_draft_paper;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

        // paperView is looked up here, together with the click listeners, so onClick never runs
        // before it is set.
        paperView = (PaperView) findViewById(R.id.draw_paper);
        findViewById(R.id.close_bt).setOnClickListener(this);
        findViewById(R.id.undo_bt).setOnClickListener(this);
        findViewById(R.id.recover_bt).setOnClickListener(this);
        findViewById(R.id.clear_bt).setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        // Back uses the same finish and animation as close_bt, so this screen leaves with the same
        // slide either way.
        finish();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_bt:
                paperView.clear();
                break;
            case R.id.close_bt:
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                break;
            case R.id.recover_bt:
                paperView.recover();
                break;
            case R.id.undo_bt:
                paperView.undo();
                break;
        }

    }

}
