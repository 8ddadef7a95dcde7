/*
 * A one-method callback that receives a MotionEvent and returns a boolean.
 */
package edu.evbetra.library.view;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean intercept(MotionEvent ev);
}
