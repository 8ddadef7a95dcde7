/*
 * A WebView that renders formula and HTML text through a shared loader and never handles touches
 * itself, so taps reach the views that contain it.
 */
package edu.evbetra.student.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import edu.evbetra.student.utils.AppUtils;

/**
 * 显示公式（MathML）及HTML内容的WebView
 */
public class MathView extends WebView {

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 用MathJax显示内容。
     */
    public void setText(String text) {
        // Replaces the whole page on every call.
        AppUtils.loadFormulaHtml(this, text, true);
    }

    /**
     * 只用于显示，触摸交给父视图，所以列表项的点击照常生效。
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips all WebView touch handling, including
        // scrolling, and leaves the event to the parent.
        return false;
    }
}
