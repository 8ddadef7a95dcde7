/*
 * Draws a pill-shaped track and a filled part whose length is currentProcess divided by
 * maxProcess, capped at full. The two setters may be called in either order; each one requests a
 * redraw, and the ratio is worked out only when drawing.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片上传进度条：已上传张数 / 总张数
 */
public class UploadProcessBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    /**
     * Zero until set, and nothing is filled while it is zero.
     */
    private int maxProcess;
    private int currentProcess;

    public UploadProcessBar(Context context) {
        this(context, null);
    }

    public UploadProcessBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProcessBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#e5e5e5"));
        processPaint.setColor(Color.parseColor("#3f9bf6"));
    }

    public void setMaxProcess(int maxProcess) {
        this.maxProcess = maxProcess;
        invalidate();
    }

    public void setCurrentProcess(int currentProcess) {
        this.currentProcess = currentProcess;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 8dp plus padding in height, and takes the width from the parent.
        int height = resolveSize((int) (8 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height rounds both ends into semicircles.
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // A max of zero would divide by zero; a count of zero or below draws only the track.
        if (maxProcess > 0 && currentProcess > 0) {
            // 3 of 12 fills a quarter of the width; 5 of 4 is capped at the full width.
            float ratio = Math.min(1f, (float) currentProcess / maxProcess);
            rect.set(left, top, left + (right - left) * ratio, bottom);
            canvas.drawRoundRect(rect, radius, radius, processPaint);
        }
    }
}
