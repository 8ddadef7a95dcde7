/*
 * Stand-in for relex PhotoDraweeView (me.relex.photodraweeview), which no registry serves.
 * A Fresco SimpleDraweeView that shows a photo and lets it be zoomed with two fingers, moved
 * while zoomed, and zoomed in or back with a double tap.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // The photo moves only while the finger drags, unlike the library, which keeps a flung
            // photo gliding after release; this stub has no fling handling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            // The photo toggles only between 1x and a fixed 2x around the tap, unlike the library,
            // whose double tap steps up through its medium and maximum scales (1.75x and 3x by
            // default) before going back to 1x.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    matrix.reset();
                } else {
                    matrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    public void setPhotoUri(Uri uri) {
        matrix.reset();
        setImageURI(uri);
        invalidate();
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed photo covering the view, so it is never moved off its edges.
     */
    private void applyMatrix() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float minX = getWidth() * (1f - scale);
        float minY = getHeight() * (1f - scale);
        values[Matrix.MTRANS_X] = Math.max(minX, Math.min(values[Matrix.MTRANS_X], 0f));
        values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(values[Matrix.MTRANS_Y], 0f));
        matrix.setValues(values);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the photo keeps the finger; a pager around it may page only at 1x.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
