/*
 * A finger-drawing surface that keeps strokes as Paths in two stacks: drawn strokes and undone
 * strokes. Touch events build the current stroke inside the drawn list; undo and recover move the
 * last stroke between the stacks; starting a new stroke or clearing empties the undone stack.
 * Every change requests a redraw, and onDraw replays every drawn stroke with a single paint.
 */
package edu.evbetra.student.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿纸：手指书写，可撤销、恢复和清空
 */
public class PaperView extends View {

    /**
     * One paint for all strokes: round joins and caps, 3dp wide.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 当前显示的笔画
     */
    private final List<Path> paths = new ArrayList<>();
    /**
     * 被撤销的笔画，recover按后撤销先恢复的顺序取回；画新笔画后清空
     */
    private final List<Path> undonePaths = new ArrayList<>();
    /**
     * The stroke under the finger, also held in paths; null between gestures.
     */
    private Path currentPath;

    public PaperView(Context context) {
        this(context, null);
    }

    public PaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // Added on touch-down, so the stroke shows while it is being drawn.
                paths.add(currentPath);
                // A new stroke drops the redo history, so recover cannot bring back strokes undone
                // before it.
                undonePaths.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // Guards against move events that arrive without a preceding down.
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finished stroke stays in paths; only the reference to the active stroke is
                // dropped.
                currentPath = null;
                break;
        }
        invalidate();
        // Consuming the down event is what makes the following move and up events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 撤销最后一笔
     */
    public void undo() {
        if (!paths.isEmpty()) {
            // The removed stroke goes on top of the undone stack, so repeated undos then recovers
            // restore strokes in their original order.
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    /**
     * 恢复最近撤销的一笔
     */
    public void recover() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * 清空全部笔画
     */
    public void clear() {
        paths.clear();
        undonePaths.clear();
        // Cleared as well, so a move event after clear cannot extend a stroke that is no longer
        // drawn.
        currentPath = null;
        invalidate();
    }
}
