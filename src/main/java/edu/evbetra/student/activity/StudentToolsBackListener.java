package edu.evbetra.student.activity;

import android.app.Activity;
import android.view.View;

/**
 * The tools page's back button: closes the page.
 */
class StudentToolsBackListener implements View.OnClickListener {
    private final Activity activity;

    StudentToolsBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
