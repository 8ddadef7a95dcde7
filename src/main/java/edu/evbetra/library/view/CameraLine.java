package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 相机辅助线：把取景框分成三行三列。A TouchInterceptor set with setCustomerTouchEvent gets the
 * touches on the view first.
 */
public class CameraLine extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchInterceptor touchInterceptor;

    public CameraLine(Context context) {
        this(context, null);
    }

    public CameraLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setCustomerTouchEvent(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, linePaint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInterceptor != null && touchInterceptor.intercept(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
