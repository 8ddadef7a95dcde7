/*
 * Builds a Fresco postprocessor that turns an image grayscale, painting it over a white
 * background.
 */
package edu.evbetra.student.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class GrayscalePostprocessor extends BasePostprocessor {

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        // The base implementation copies the source into the destination first; the code below
        // then paints over that copy.
        super.process(destBitmap, sourceBitmap);
        Canvas canvas = new Canvas(destBitmap);

        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 strips all colour, leaving only luminance.
        colorMatrix.setSaturation(0);

        Paint colorPaint = new Paint();
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        colorPaint.setColorFilter(colorMatrixColorFilter);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffffffff);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // A white fill goes first, so transparent parts of the source end up white instead of
        // keeping the copied pixels.
        canvas.drawRect(new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), backgroundPaint);

        canvas.drawBitmap(sourceBitmap, 0, 0, colorPaint);

    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Every instance returns the same key, so all grayscale results share cache entries.
        return new SimpleCacheKey("gray");
    }
}
