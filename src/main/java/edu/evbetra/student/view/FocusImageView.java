/*
 * Shows a square outline at a touch point. startFocus places it and shows it white, then
 * onFocusSuccess or onFocusFail recolors it and schedules hideAction after HIDE_DELAY. Each of
 * these calls first drops any pending hideAction, so a timer from an earlier focus cannot hide a
 * newer outline.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 相机对焦框：在触摸点显示方框，对焦成功变绿、失败变红，随后隐藏
 */
public class FocusImageView extends AppCompatImageView {

    private static final int SIZE_DP = 64;
    /**
     * Milliseconds the colored outline stays before hiding.
     */
    private static final long HIDE_DELAY = 1000;

    private final GradientDrawable frame;
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // e.g. density 3.0 gives a 192 px square with a 6 px stroke.
        int size = (int) (SIZE_DP * density);
        frame = new GradientDrawable();
        frame.setSize(size, size);
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke((int) (2 * density), Color.WHITE);
        setImageDrawable(frame);
        // 保持INVISIBLE而不是GONE，这样对焦前已有宽高可用于定位
        setVisibility(INVISIBLE);
    }

    /**
     * 以point为中心显示白色对焦框。
     */
    public void startFocus(Point point) {
        removeCallbacks(hideAction);
        // Centers on the point using the current size, e.g. a touch at (500, 800) with a 192 px
        // square puts the corner at (404, 704).
        setX(point.x - getWidth() / 2f);
        setY(point.y - getHeight() / 2f);
        setFrameColor(Color.WHITE);
        setVisibility(VISIBLE);
    }

    public void onFocusSuccess() {
        setFrameColor(Color.GREEN);
        hideLater();
    }

    public void onFocusFail() {
        setFrameColor(Color.RED);
        hideLater();
    }

    private void setFrameColor(int color) {
        // setStroke takes width and color together, so the width is worked out again each time.
        frame.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        invalidate();
    }

    private void hideLater() {
        removeCallbacks(hideAction);
        postDelayed(hideAction, HIDE_DELAY);
    }
}
