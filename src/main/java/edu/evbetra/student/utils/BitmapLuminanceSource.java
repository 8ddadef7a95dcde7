/*
 * Turns an Android Bitmap into the one-byte-per-pixel greyscale buffer that ZXing decoders read.
 * Every value is computed once in the constructor, and getMatrix and getRow then serve the whole
 * buffer or single rows from it.
 */
package edu.evbetra.student.utils;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    /**
     * Row-major luminance bytes, width*height long, where pixel (x, y) sits at index y*width + x.
     */
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Reads all pixels as packed ARGB ints with a stride equal to the width, so rows lie back
        // to back in the array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int luminance = (pixel >> 16) & 0xFF;
                int r, g, b;
                // Red, green and blue are equal only for a grey pixel, so red alone gives its
                // value.
                if (luminance == ((pixel >> 8) & 0xFF) && luminance == (pixel & 0xFF)) {
                    // Image is already greyscale, so pick any channel.
                    luminances[offset + x] = (byte) luminance;
                } else {
                    // Calculate luminance cheaply, favoring green.
                    r = (pixel >> 16) & 0xFF;
                    g = (pixel >> 8) & 0xFF;
                    b = pixel & 0xFF;
                    // Weights are r/4 + g/2 + b/4, and alpha is ignored; for example r=200, g=100,
                    // b=0 gives (200+100+100+0)>>2 = 100.
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getMatrix() {
        // Hands out the internal array itself, so a caller that writes into it changes what later
        // reads return.
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller-supplied row is reused when it is long enough; otherwise a fresh array of
        // exactly width bytes is made.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Copies the width bytes that start at row y's offset into the front of the row.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }
}
