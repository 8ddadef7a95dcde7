/*
 * Shows the soft keyboard for a view by making it focusable, also in touch mode, requesting focus
 * and asking the input method manager to show input forcibly; nothing happens when that service is
 * unavailable.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @desc 键盘工具类
 */

public final class KeyboardUtils {

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }

    }

}
