package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame to mark on with a red pen. Dragging draws a stroke over the content; a tap without
 * dragging calls the BorderClickListener. Strokes are kept in content coordinates, which a
 * subclass maps onto the view with setContentMatrix.
 */
public class BorderView extends FrameLayout {

    /**
     * 点击（未画线）时回调，用于切换上一页或下一页
     */
    public interface BorderClickListener {
        void onSwitchPage();
    }

    private BorderClickListener borderClickListener;
    protected final List<Path> strokes = new ArrayList<>();
    private final List<Path> undoneStrokes = new ArrayList<>();
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix contentMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final int touchSlop;

    private Path currentStroke;
    private float downX, downY;
    private boolean dragging;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnBorderViewOnClick(BorderClickListener listener) {
        this.borderClickListener = listener;
    }

    /**
     * Maps content coordinates onto the view; strokes drawn from now on are stored through its
     * inverse.
     */
    protected void setContentMatrix(Matrix matrix) {
        contentMatrix.set(matrix);
        contentMatrix.invert(inverseMatrix);
        invalidate();
    }

    protected Matrix getContentMatrix() {
        return contentMatrix;
    }

    /**
     * The pen, with its width in content coordinates, for drawing the strokes onto the content
     * itself.
     */
    protected Paint getContentPaint() {
        Paint paint = new Paint(penPaint);
        paint.setStrokeWidth(inverseMatrix.mapRadius(penPaint.getStrokeWidth()));
        return paint;
    }

    public boolean hasContent() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    public void clearAll() {
        strokes.clear();
        undoneStrokes.clear();
        invalidate();
    }

    /**
     * Applies a change of the content's coordinates, such as a rotation, to every stroke.
     */
    protected void transformStrokes(Matrix matrix) {
        for (Path stroke : strokes) {
            stroke.transform(matrix);
        }
        for (Path stroke : undoneStrokes) {
            stroke.transform(matrix);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        canvas.concat(contentMatrix);
        Paint paint = getContentPaint();
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                currentStroke = new Path();
                currentStroke.moveTo(point[0], point[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) {
                    break;
                }
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    strokes.add(currentStroke);
                    // A new stroke ends the redo history.
                    undoneStrokes.clear();
                }
                if (dragging) {
                    currentStroke.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && currentStroke != null && borderClickListener != null) {
                    borderClickListener.onSwitchPage();
                }
                currentStroke = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
