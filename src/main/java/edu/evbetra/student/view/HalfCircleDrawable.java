/*
 * Fills its bounds white and strokes a light-gray horizontal line at the vertical middle. At the
 * horizontal center the line is broken by an upward half circle whose radius is dimen_dp_12.
 */
package edu.evbetra.student.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;

public class HalfCircleDrawable extends Drawable {

    final Paint strokePaint;

    final Paint fillPaint;

    final int radius;

    public HalfCircleDrawable() {
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.LTGRAY);
        // The radius is read through the application context, so the constructor needs no Context
        // argument.
        this.radius = YjyxApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimen_dp_12);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect rect = getBounds();

        canvas.drawRect(rect, fillPaint);

        canvas.save();
        // With bounds 0,0,200,40 and radius 12, the left line runs from x 0 to 88 at y 20, the arc
        // spans 88 to 112 centred at 100, and the right line runs from 112 to 200.
        canvas.translate(0, rect.centerY());
        canvas.drawLine(0, 0, rect.centerX() - radius, 0, strokePaint);
        canvas.translate(rect.centerX(), 0);
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 0, -180, false, strokePaint);
        canvas.translate(radius, 0);
        canvas.drawLine(0, 0, rect.centerX() - radius, 0, strokePaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
