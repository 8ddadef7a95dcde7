/*
 * Draws a list of outline shapes over whatever sits beneath this view, each filled and optionally
 * stroked, scaled to the view's current size on every draw. The list is guarded by its own lock,
 * so adding, clearing and drawing never overlap. Neither addShape nor clear requests a redraw, so
 * changes appear on the next draw pass that something else triggers.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描预览上层的提示层，画出识别到的文档轮廓。
 * 形状在扫描线程添加，在主线程绘制，所以列表访问是同步的。
 */
public class HUDCanvasView extends View {

    /**
     * Groups a shape with its fill paint and an optional border paint, which may be null.
     */
    private static class HUDShape {
        final Shape shape;
        final Paint paint;
        final Paint border;

        HUDShape(Shape shape, Paint paint, Paint border) {
            this.shape = shape;
            this.paint = paint;
            this.border = border;
        }
    }

    /**
     * Used as the lock for every access, including iteration in onDraw.
     */
    private final List<HUDShape> shapes = new ArrayList<>();

    public HUDCanvasView(Context context) {
        super(context);
    }

    public HUDCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HUDCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clear() {
        synchronized (shapes) {
            shapes.clear();
        }
    }

    /**
     * 添加一个形状：paint填充，border不为空时再描边。形状会缩放到整个视图大小。
     */
    public void addShape(Shape shape, Paint paint, Paint border) {
        // Only the reference is stored, so a shape or paint changed later by the caller is drawn
        // in its changed state.
        synchronized (shapes) {
            shapes.add(new HUDShape(shape, paint, border));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (shapes) {
            for (HUDShape s : shapes) {
                // Resizing on each draw keeps the shapes matched to the view after a size change,
                // without any size callback.
                s.shape.resize(getWidth(), getHeight());
                // The style is written into the caller's Paint, so a paint passed in always ends
                // up with FILL style here.
                s.paint.setStyle(Paint.Style.FILL);
                s.shape.draw(canvas, s.paint);
                // Drawn after the fill, so the outline sits on top of it.
                if (s.border != null) {
                    s.border.setStyle(Paint.Style.STROKE);
                    s.shape.draw(canvas, s.border);
                }
            }
        }
    }
}
