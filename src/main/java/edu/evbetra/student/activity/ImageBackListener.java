package edu.evbetra.student.activity;

import android.app.Activity;

/**
 * The image page's back button: closes the page, as the tools page's does.
 */
class ImageBackListener extends StudentToolsBackListener {

    ImageBackListener(Activity activity) {
        super(activity);
    }
}
