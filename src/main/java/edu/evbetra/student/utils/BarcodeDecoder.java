/*
 * Reads an image from disk as grayscale with OpenCV, crops a fixed fractional region, and tries up
 * to five brighter and brighter copies through ZXing's multi-format reader until one decodes. The
 * public decode call runs a BarcodeDecodeTask on the caller's thread without a callback and turns
 * any failure into an empty string. A task given a callback instead reports status codes through
 * it and stores successful text in the decoder's shared cache map.
 */
package edu.evbetra.student.utils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * 本地解析二维码
 */
public class BarcodeDecoder {
    static {
        // The OpenCV Java bindings call into this native library, so it must be loaded before any
        // Imgcodecs or Mat call runs.
        System.loadLibrary("opencv_java3");
    }

    /**
     * When true, the constructor creates a folder on external storage and each brightness attempt
     * is saved there as a JPEG.
     */
    private static final Boolean debugEnabled = false;
    /**
     * Left and right are fractions of the width, top and bottom fractions of the height; on a
     * 1000x800 image this gives columns 46 to 250 and rows 0 to 100.
     */
    public static final RectF topLeftRegion = new RectF(0.046875f, 0f, 0.25f, 0.125f);
    /**
     * On a 1000x800 image this maps to columns 750 to 968 and rows 700 to 750.
     */
    public static final RectF bottomRightRegion = new RectF(0.75f, 0.875f, 0.96875f, 0.9375f);

    private File debugDir;
    //线程池
    private ExecutorService executor;
    /**
     * Maps image path to decoded text; a task writes to it only when it also has a callback.
     */
    private Map<String, String> resultCache;
    private DecodeCallback callback;

    public BarcodeDecoder() {
        executor = Executors.newFixedThreadPool(2);
        resultCache = new ConcurrentHashMap<>();
        if (debugEnabled) {
            debugDir = new File(Environment.getExternalStorageDirectory(), "0barcodeTest");
            if (!debugDir.exists()) {
                debugDir.mkdirs();
            }
        }
    }

    /**
     * Because the task gets no callback, nothing is reported or cached, and a miss yields an empty
     * string.
     */
    public String decode(String imagePath) {
        String result = new BarcodeDecodeTask(imagePath, topLeftRegion,
                null, debugDir, resultCache).decodeImage();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public interface DecodeCallback {
        /**
         * Result codes sent by the task are 1 for decoded text, 2 for an unreadable image and 4
         * for no barcode found; result is empty except with code 1.
         */
        void onDecodeResult(String imagePath, int resultCode, String result);
    }

    private static final class BarcodeDecodeTask implements Runnable {
        private String imagePath;
        private RectF cropRegion;
        private DecodeCallback callback;
        private File debugDir;
        private Map<String, String> cache;

        public BarcodeDecodeTask(String imagePath, RectF cropRegion,
                                 DecodeCallback callback, File saveDir, Map<String, String> cache) {
            this.imagePath = imagePath;
            this.cropRegion = cropRegion;
            this.callback = callback;
            this.debugDir = saveDir;
            this.cache = cache;
        }

        private String decodeImage() {
            Result result = null;
            // IMREAD_GRAYSCALE yields one 8-bit channel; a missing or unreadable file gives an
            // empty Mat, which the else branch handles.
            Mat origImg = Imgcodecs.imread(imagePath, Imgcodecs.IMREAD_GRAYSCALE);

            if (origImg != null && !origImg.empty()) {
                // Fractions are multiplied out and truncated toward zero; a Range end is
                // exclusive, so the bottom row and right column are left out.
                int top = Double.valueOf(origImg.size().height * cropRegion.top).intValue();
                int bottom = Double.valueOf(origImg.size().height * cropRegion.bottom).intValue();
                int left = Double.valueOf(origImg.size().width * cropRegion.left).intValue();
                int right = Double.valueOf(origImg.size().width * cropRegion.right).intValue();
                // This constructor makes a view over origImg's pixels rather than a copy, so
                // origImg must stay alive until matToDetect is done with.
                Mat matToDetect = new Mat(origImg, new Range(top, bottom), new Range(left, right));

                // 逐步提高亮度, 最多5次尝试解码
                float alpha = 1;
                for (int i = 0; i < 5; i++) {
                    Mat alphaImg = new Mat();
                    // convertTo computes pixel*alpha+beta, saturating at 255; attempt 0 uses alpha
                    // 1.0 and no offset, then attempts 1 to 4 use alpha 1.1 to 1.4 with offset 20,
                    // so a pixel of 100 becomes 140 on attempt 2.
                    matToDetect.convertTo(alphaImg, -1, alpha, i == 0 ? 0 : 20);
                    alpha += 0.1f;
                    if (debugEnabled) {
                        try {
                            String savePath = new File(debugDir, (System.currentTimeMillis() + "-" + i) + "light.jpg").getAbsolutePath();
                            Imgcodecs.imwrite(savePath, alphaImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (alphaImg != null) {
                        // The bitmap must match the Mat's width and height for matToBitmap, which
                        // expands the single gray channel into ARGB pixels.
                        Bitmap bitmap = Bitmap.createBitmap(alphaImg.cols(),
                                alphaImg.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(alphaImg, bitmap);

                        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                        HybridBinarizer binarizer = new HybridBinarizer(source);
                        MultiFormatReader reader = new MultiFormatReader();
                        try {
                            // On success result becomes non-null and the loop breaks below; a
                            // NotFoundException leaves it null, so the next brighter attempt runs.
                            result = reader.decode(new BinaryBitmap(binarizer));
                        } catch (NotFoundException ex) {
                            ex.printStackTrace();
                            // 4: 未识别到条码
                            if (callback != null) {
                                // Sent once per failed attempt, so a task with a callback may
                                // report code 4 up to five times before a success or none.
                                callback.onDecodeResult(imagePath, 4, "");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Each attempt frees its native Mat and bitmap pixels before the next, so
                        // only one attempt's buffers are live at a time.
                        alphaImg.release();
                        bitmap.recycle();

                        if (result != null) {
                            break;
                        }
                    } else {
                        return "";
                    }
                }
                matToDetect.release();
                origImg.release();
            } else {
                // 2: 图片读取失败
                if (callback != null) {
                    callback.onDecodeResult(imagePath, 2, "");
                }
            }

            if (result != null) {
                if (callback != null) {
                    String barcodeText = result.getText();
                    // Caching happens only inside this callback branch.
                    cache.put(imagePath, barcodeText);
                    // 1: 识别成功
                    callback.onDecodeResult(imagePath, 1, barcodeText);
                }
                return result.getText();
            }
            return "";
        }

        /**
         * Lets a task run on a thread; its result then reaches callers only through the callback.
         */
        @Override
        public void run() {
            decodeImage();
        }
    }
}
