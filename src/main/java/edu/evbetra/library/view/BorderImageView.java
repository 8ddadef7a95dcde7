package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.InputStream;
import java.net.URL;

/**
 * A picture to mark on: loads the picture from a file or http uri, lets the user draw on it, turn
 * and mirror it, and gives back the picture with the marks as one bitmap.
 */
public class BorderImageView extends BorderView {

    public interface OnLoadFinishListener {
        /**
         * Called on the loading thread once the picture is loaded or failed to load.
         */
        void onLoadFinish();
    }

    private OnLoadFinishListener onLoadFinishListener;
    private Bitmap bitmap;
    private boolean transformed;
    /**
     * Size of the result in percent of the loaded picture.
     */
    private int quality = 100;
    private String loadingUri;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        this.onLoadFinishListener = listener;
    }

    public void setQuality(int quality) {
        this.quality = Math.max(1, Math.min(100, quality));
    }

    /**
     * Loads the picture on a background thread. Pictures larger than the screen are scaled down
     * while decoding.
     */
    public void setImageUri(final String uri) {
        loadingUri = uri;
        final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(uri, maxSide);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest requested picture is shown.
                        if (uri.equals(loadingUri) && loaded != null) {
                            setBitmap(loaded);
                        }
                    }
                });
                OnLoadFinishListener listener = onLoadFinishListener;
                if (listener != null) {
                    listener.onLoadFinish();
                }
            }
        }).start();
    }

    private static Bitmap decode(String uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            readBitmap(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return readBitmap(uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap readBitmap(String uri, BitmapFactory.Options options) throws Exception {
        if (uri.startsWith("file://")) {
            return BitmapFactory.decodeFile(Uri.parse(uri).getPath(), options);
        }
        InputStream in = new URL(uri).openStream();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void setBitmap(Bitmap newBitmap) {
        if (bitmap != null && bitmap != newBitmap) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        updateContentMatrix();
    }

    /**
     * Fits the picture into the view, centred.
     */
    private void updateContentMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setContentMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, getContentMatrix(), null);
        }
    }

    /**
     * Turns the picture and its marks 90 degrees clockwise.
     */
    public void rotate() {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            matrix.postTranslate(bitmap.getHeight(), 0);
            transform(matrix);
        }
    }

    /**
     * Mirrors the picture and its marks left to right.
     */
    public void mirror() {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
            transform(matrix);
        }
    }

    /**
     * Turns the picture and its marks upside down.
     */
    public void flip() {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(1, -1);
            matrix.postTranslate(0, bitmap.getHeight());
            transform(matrix);
        }
    }

    private void transform(Matrix matrix) {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        Bitmap result = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, null);
        transformStrokes(matrix);
        transformed = true;
        setBitmap(result);
    }

    /**
     * Marks drawn, or the picture turned or mirrored.
     */
    @Override
    public boolean hasContent() {
        return super.hasContent() || transformed;
    }

    /**
     * The picture with the marks drawn on it, scaled to the quality percent. Null before the
     * picture has loaded.
     */
    public Bitmap getResultBitmap() {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, getContentPaint());
        }
        if (quality < 100) {
            Bitmap scaled = Bitmap.createScaledBitmap(result, result.getWidth() * quality / 100,
                    result.getHeight() * quality / 100, true);
            result.recycle();
            result = scaled;
        }
        return result;
    }

    /**
     * Drops the marks and turns; the next setImageUri shows the picture afresh.
     */
    public void reset() {
        clearAll();
        transformed = false;
    }

    /**
     * Frees the picture. The view shows nothing until a picture is loaded again.
     */
    public void release() {
        onLoadFinishListener = null;
        loadingUri = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }
}
