/*
 * Draws one row of a horizontal bar chart: a number on the left, a track with a filled bar in the
 * middle, and a percentage on the right. setData stores the display strings and the clamped ratio,
 * then requests a redraw. The two text columns reserve fixed widths, so bars in stacked rows start
 * and end at the same x positions.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向柱状图的一行：左边题号，中间按正确率画的横条，右边百分比。
 */
public class HorizontalHistogramView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private String indexText = "";
    private String ratioText = "";
    private float ratio;

    public HorizontalHistogramView(Context context) {
        this(context, null);
    }

    public HorizontalHistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#666666"));
        // scaledDensity makes the label follow the user's font-size setting, while the bar sizes
        // use plain density.
        textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
        trackPaint.setColor(Color.parseColor("#eeeeee"));
        barPaint.setColor(Color.parseColor("#5cc6a0"));
    }

    /**
     * @param index 题号，从1开始
     * @param ratio 正确率，0到1；超出范围的按边界画
     */
    public void setData(int index, double ratio) {
        this.indexText = String.valueOf(index);
        // Out-of-range input is clamped, so 1.3 draws a full bar and -0.2 an empty one.
        this.ratio = (float) Math.max(0, Math.min(1, ratio));
        // Rounds the clamped value, so 0.456 becomes "46%".
        this.ratioText = Math.round(this.ratio * 100) + "%";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32dp plus padding; resolveSize lets an exact or smaller parent limit override
        // it.
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = 8 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Vertical middle of the padded content area, shared by the bar and both labels.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // ascent is negative and descent positive, so subtracting their average from the centre
        // puts the text's visual middle on centerY.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;

        // The left column always reserves the width of three digits, not the width of the actual
        // number, so all rows line up.
        float indexWidth = textPaint.measureText("000");
        // "100%" is the widest possible label, so the right column fits any percentage.
        float ratioWidth = textPaint.measureText("100%");
        canvas.drawText(indexText, left, baseline, textPaint);

        float barLeft = left + indexWidth + gap;
        float barRight = right - ratioWidth - gap;
        float barHalfHeight = 6 * density;
        // With too little width, the track and bar are skipped but both labels are still drawn.
        if (barRight > barLeft) {
            canvas.drawRect(barLeft, centerY - barHalfHeight, barRight, centerY + barHalfHeight, trackPaint);
            // The fill grows from the left by ratio; a 200px track with ratio 0.25 fills 50px.
            canvas.drawRect(barLeft, centerY - barHalfHeight, barLeft + (barRight - barLeft) * ratio,
                    centerY + barHalfHeight, barPaint);
        }
        canvas.drawText(ratioText, right - ratioWidth, baseline, textPaint);
    }
}
