/*
 * Hosts a scratch-drawing screen whose buttons undo, restore or clear strokes on the PaperView, or
 * close the screen. Closing and the back key both finish with the same slide-to-top animation
 * pair.
 */
package edu.evbetra.student.activity;

import android.view.View;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.view.PaperView;

public class DraftPaperActivity extends BaseActivity implements View.OnClickListener {
    private PaperView paperView;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_draft_paper;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initViews() {
        // paperView must be set here before any click, because onClick calls it without a null
        // check.
        paperView = (PaperView) findViewById(R.id.draw_paper);
        findViewById(R.id.close_bt).setOnClickListener(this);
        findViewById(R.id.undo_bt).setOnClickListener(this);
        findViewById(R.id.recover_bt).setOnClickListener(this);
        findViewById(R.id.clear_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_bt:
                finish();
                // overridePendingTransition is called right after finish() so the exit uses these
                // slide animations instead of the default; onBackPressed repeats the same pair so
                // both exits look alike.
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                break;
            case R.id.undo_bt:
                paperView.undo();
                break;
            case R.id.recover_bt:
                paperView.recover();
                break;
            case R.id.clear_bt:
                paperView.clear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
    }
}
