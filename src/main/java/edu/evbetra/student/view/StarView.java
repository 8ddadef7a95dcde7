/*
 * Draws a row of starCount five-pointed stars: fully lit ones, at most one partly lit one whose
 * fill grows from its centre, and grey outlines for the rest. Each setter stores one piece of
 * drawing state and requests a redraw, so an animator can step the lit count and the progress
 * frame by frame. setLevel must come first, because the measured width and the star positions
 * depend on the count. The foreground alpha changes only the grey outlines, which lets them fade
 * while the lit stars stay opaque.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 闯关结果的星星：一行starCount颗星（等于关卡难度），由StarViewAnimator逐颗点亮。
 * 灰色的空星是前景，可整体淡出；星星均匀排在左右各留marginHorizontal的区域内。
 */
public class StarView extends View {

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Star diameter in pixels, 40dp.
     */
    private final int starSize;

    private int starCount;
    /**
     * 已完全点亮的星星数
     */
    private int drawedStarCount;
    /**
     * 正在点亮的星星（从1开始）及进度0到1
     */
    private int expectStar;
    /**
     * Scales the fill radius of the star being lit: 0 shows no fill, 1 fills the whole star.
     */
    private float expectProgress;
    /**
     * Applied only to emptyPaint, in onDraw.
     */
    private int foregroundAlpha = 255;
    /**
     * Extra inset on both sides, on top of padding, inside which the stars are spread.
     */
    private int marginHorizontal;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = (int) (40 * density);
        emptyPaint.setColor(Color.parseColor("#cccccc"));
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * density);
        emptyPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setColor(Color.parseColor("#fac269"));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setLevel(int level) {
        starCount = level;
        // The measured width depends on starCount, so the view must be laid out again, not just
        // redrawn.
        requestLayout();
        invalidate();
    }

    public int getStartCount() {
        return starCount;
    }

    public void setExpectStar(int star, float progress) {
        expectStar = star;
        expectProgress = progress;
        invalidate();
    }

    public void setDrawedStarCount(int count) {
        drawedStarCount = count;
        invalidate();
    }

    public void setForegroundAlpha(int alpha) {
        foregroundAlpha = alpha;
        invalidate();
    }

    public int getMarginHorizontal() {
        return marginHorizontal;
    }

    public void setMarginHorizontal(int marginHorizontal) {
        this.marginHorizontal = marginHorizontal;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star asks for one and a half diameters; three 40dp stars want 180dp plus padding.
        int width = starCount * starSize * 3 / 2 + getPaddingLeft() + getPaddingRight();
        int height = starSize * 3 / 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative count would give a zero or negative slot width, so nothing is drawn.
        if (starCount <= 0) {
            return;
        }
        float left = getPaddingLeft() + marginHorizontal;
        float right = getWidth() - getPaddingRight() - marginHorizontal;
        // The free width is split into equal slots, one per star.
        float slot = (right - left) / starCount;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = starSize / 2f;
        emptyPaint.setAlpha(foregroundAlpha);
        for (int i = 0; i < starCount; i++) {
            // Each star is centred in its slot; with 300px free width and 3 stars, the centres are
            // at 50, 150 and 250 from left.
            float cx = left + slot * (i + 0.5f);
            if (i < drawedStarCount) {
                drawStar(canvas, cx, cy, radius, fillPaint);
            } else {
                // expectStar counts from 1, so star 2 is index 1. A star already counted in
                // drawedStarCount never reaches this check.
                if (i == expectStar - 1) {
                    drawStar(canvas, cx, cy, radius * expectProgress, fillPaint);
                }
                // The outline is drawn after the partial fill, so it stays visible around the
                // growing fill.
                drawStar(canvas, cx, cy, radius, emptyPaint);
            }
        }
    }

    /**
     * Builds ten points that alternate between the outer radius and an inner radius of 0.4 times
     * it, 36 degrees apart. The angle starts at -90 degrees, so the first point is straight up.
     * The path is reused on every call.
     */
    private void drawStar(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        starPath.reset();
        float inner = radius * 0.4f;
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? radius : inner;
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        canvas.drawPath(starPath, paint);
    }
}
