/*
 * Stand-in for OpenCV's org.opencv.android.Utils, whose native half is only in OpenCV's Android
 * library; the Linux library that the app loads off a device holds the rest of OpenCV but not
 * this. matToBitmap copies an 8-bit Mat of 1 (gray), 3 (RGB) or 4 (RGBA) channels into a Bitmap
 * of the same size, as the real one does.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)
                || bmp.getWidth() != width || bmp.getHeight() != height) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + bmp.getWidth() + "x" + bmp.getHeight() + " bitmap");
        }
        byte[] data = new byte[width * height * channels];
        Mat continuous = mat.isContinuous() ? mat : mat.clone();
        continuous.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels == 1 ? r : data[p + 1] & 0xff;
            int b = channels == 1 ? r : data[p + 2] & 0xff;
            int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
