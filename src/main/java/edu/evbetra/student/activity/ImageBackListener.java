package edu.evbetra.student.activity;

import android.app.Activity;
import android.view.View;

/**
 * The image page's back button: closes the page.
 */
class ImageBackListener implements View.OnClickListener {
    private final Activity activity;

    ImageBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
