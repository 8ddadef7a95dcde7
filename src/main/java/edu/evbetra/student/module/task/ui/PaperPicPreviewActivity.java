/*
 * Captures a photo of a paper with the camera app and straightens it. On a background thread it
 * reads the photo as grayscale and searches a copy scaled to 500 px high for a four-cornered
 * contour whose corners sit in the image's corner regions. It maps those corners back to full
 * resolution and warps them to an upright rectangle. The result is turned to portrait and saved
 * beside the capture. The order is loadData starting the capture, then onActivityResult processing
 * it and finishing with the final path and a status. Both steps share picPath, which saveProcessed
 * rewrites once the corrected file is written.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.FileUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.Config;
import edu.evbetra.student.module.task.entity.Quadrilateral;
import edu.evbetra.student.module.task.entity.ScannedDocument;
import edu.evbetra.student.utils.AppUtils;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 拍摄试卷照片，识别纸张四角并做透视矫正
 */
public class PaperPicPreviewActivity extends BaseActivity {

    static {
        // The OpenCV native library must be loaded before any Mat or Imgproc call, so it is loaded
        // when the class is initialised.
        System.loadLibrary("opencv_java3");
    }

    /**
     * Holds the capture path; after a successful saveProcessed it holds the corrected image's
     * path. It is kept across recreation through the instance-state bundle.
     */
    private String picPath;
    /**
     * JPEG quality for the corrected image, set in initViews and used by saveProcessed.
     */
    private int quality;
    private SimpleDraweeView previewView;
    /**
     * Written on the worker thread and read in the runnable it posts to the UI thread.
     */
    private int status;

    /**
     * Contours are in the 500-px-high space built by findContours and sorted by descending area,
     * so the first match is the largest. For example, 2000×1500 gives resizeScale 4 and a 375×500
     * sourceSize. Returns null when no contour qualifies.
     */
    private Quadrilateral findQuadrilateral(ArrayList<MatOfPoint> contours, Size srcSize) {

        double resizeScale = srcSize.height / 500;
        int proportionateHeight = Double.valueOf(srcSize.height / resizeScale).intValue();
        int proportionateWidth = Double.valueOf(srcSize.width / resizeScale).intValue();
        Size sourceSize = new Size(proportionateWidth, proportionateHeight);

        Quadrilateral quad = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f c2f = new MatOfPoint2f(contour.toArray());

            double peri = Imgproc.arcLength(c2f, true);
            MatOfPoint2f approx = new MatOfPoint2f();
            // Epsilon is 2% of the closed perimeter, so a contour 1600 px around is simplified
            // with a 32 px tolerance.
            Imgproc.approxPolyDP(c2f, approx, 0.02 * peri, true);
            c2f.release();

            Point[] points = approx.toArray();

            // A second pass with the same epsilon runs on the already simplified polygon and may
            // bring it down to four vertices.
            if (approx.toArray().length > 4) {
                MatOfPoint2f convexHull = new MatOfPoint2f();
                Imgproc.approxPolyDP(approx, convexHull, 0.02 * peri, true);
                points = convexHull.toArray();
                convexHull.release();
            }
            approx.release();

            // select biggest 4 angles polygon
            if (points.length == 4) {
                Point[] foundPoints = sortCorners(points);

                // The loop stops at the first four-point polygon whose sorted corners pass the
                // layout check.
                if (isCornerLayoutValid(foundPoints, sourceSize)) {
                    // The quadrilateral keeps a reference to this contour, so scanDocument must
                    // not release it.
                    quad = new Quadrilateral(contour, foundPoints);
                    break;
                }
            }
        }

        return quad;
    }

    /**
     * Builds a ScannedDocument from the image, attaches the quadrilateral when one is found, and
     * sets the warped result, which is null when none is found.
     */
    private ScannedDocument scanDocument(Mat rgba) {
        ArrayList<MatOfPoint> contours = findContours(rgba);
        Size sourceSize = rgba.size();

        ScannedDocument sd = new ScannedDocument(rgba);

        Quadrilateral quad = findQuadrilateral(contours, sourceSize);
        for (MatOfPoint contour : contours) {
            // Identity comparison: the chosen contour is the same object stored in quad, and every
            // other contour is released here.
            if (quad == null || contour != quad.contour) {
                contour.release();
            }
        }

        Mat doc = null;
        if (quad != null) {
            sd.quadrilateral = quad;
            doc = correctPerspective(rgba, quad.points);
        }

        return sd.setProcessed(doc);
    }

    /**
     * Points are in the downscaled space, ordered top-left, top-right, bottom-right, bottom-left
     * as sortCorners returns them. They are modified in place, so the quadrilateral stored in the
     * ScannedDocument is shifted too.
     */
    private Mat correctPerspective(Mat sourceImage, Point[] points) {
        double resizeScale = sourceImage.size().height / 500;

        Point tl = points[0];
        Point tr = points[1];
        Point br = points[2];
        Point bl = points[3];

        final int additionX = 10;
        final int additionY = 10;

        // modify corner points for make image slightly larger
        tl.x += additionX;
        // Each corner moves 10 px toward the inside of the quad, which is 40 px at full size when
        // resizeScale is 4.
        tl.y += additionY;

        tr.x -= additionX;
        tr.y += additionY;

        bl.x += additionX;
        bl.y -= additionY;

        br.x -= additionX;
        br.y -= additionY;

        double widthA = Math.sqrt(Math.pow((br.x - bl.x), 2) + Math.pow((br.y - bl.y), 2));
        double widthB = Math.sqrt(Math.pow((tr.x - tl.x), 2) + Math.pow((tr.y - tl.y), 2));
        // Output width is the longer of the bottom and top edges, scaled back up. Edges of 300 and
        // 310 at scale 4 give 1240.
        double dw = Math.max(widthA, widthB) * resizeScale;
        int maxWidth = Double.valueOf(dw).intValue();


        double heightA = Math.sqrt(Math.pow((tr.x - br.x), 2) + Math.pow((tr.y - br.y), 2));
        double heightB = Math.sqrt(Math.pow((tl.x - bl.x), 2) + Math.pow((tl.y - bl.y), 2));
        double dh = Math.max(heightA, heightB) * resizeScale;
        int maxHeight = Double.valueOf(dh).intValue();

        // The Mat's size is truncated to ints, while the destination corners use the unrounded dw
        // and dh.
        Mat doc = new Mat(maxHeight, maxWidth, CvType.CV_8UC1);

        Mat src_mat = new Mat(4, 1, CvType.CV_32FC2);
        Mat dst_mat = new Mat(4, 1, CvType.CV_32FC2);

        // reverse scale in order to apply coordinates to the original image
        src_mat.put(0, 0, tl.x * resizeScale, tl.y * resizeScale, tr.x * resizeScale, tr.y * resizeScale,
                br.x * resizeScale, br.y * resizeScale, bl.x * resizeScale, resizeScale * bl.y);
        // Corners map to (0,0), (dw,0), (dw,dh) and (0,dh) in the same order as the source
        // corners.
        dst_mat.put(0, 0, 0, 0, dw, 0, dw, dh, 0, dh);

        Mat m = Imgproc.getPerspectiveTransform(src_mat, dst_mat);

        Imgproc.warpPerspective(sourceImage, doc, m, doc.size());

        src_mat.release();
        dst_mat.release();
        m.release();

        return doc;
    }

    /**
     * The reserve comes from the height and is used on both axes. For 375×500 it is 125: top-left
     * needs x ≤ 62 and y ≤ 125, right corners need x ≥ 312, and bottom corners need y ≥ 375.
     */
    private boolean isCornerLayoutValid(Point[] points, Size sourceSize) {
        int imageHeight = Double.valueOf(sourceSize.height).intValue();
        int imageWidth = Double.valueOf(sourceSize.width).intValue();

        // horizontal area for finding corners
        int horizontalReserve = imageHeight / 4;

        return (points[0].x <= imageWidth / 2 - horizontalReserve
                && points[0].y <= horizontalReserve)
                && (points[1].x >= imageWidth / 2 + horizontalReserve
                && points[1].y <= horizontalReserve)
                && (points[2].x >= imageWidth / 2 + horizontalReserve
                && points[2].y >= imageHeight - horizontalReserve)
                && (points[3].x <= imageWidth / 2 - horizontalReserve
                && points[3].y >= imageHeight - horizontalReserve);
    }

    /**
     * For the square-ish shape (0,0), (100,0), (100,200), (0,200), the sums are 0, 100, 300 and
     * 200, giving top-left (0,0) and bottom-right (100,200). The y−x values are 0, −100, 100 and
     * 200, giving top-right (100,0) and bottom-left (0,200). A skewed shape can put one point in
     * two slots.
     */
    private Point[] sortCorners(Point[] points) {
        ArrayList<Point> pointsList = new ArrayList<>(Arrays.asList(points));
        Point[] result = {null, null, null, null};

        Comparator<Point> sumComparator = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y + lhs.x).compareTo(rhs.y + rhs.x);
            }
        };
        Comparator<Point> diffComparator = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y - lhs.x).compareTo(rhs.y - rhs.x);
            }
        };

        // top-left corner = minimal sum
        result[0] = Collections.min(pointsList, sumComparator);

        // bottom-right corner = maximal sum
        result[2] = Collections.max(pointsList, sumComparator);

        // top-right corner = minimal diference
        result[1] = Collections.min(pointsList, diffComparator);

        // bottom-left corner = maximal diference
        result[3] = Collections.max(pointsList, diffComparator);

        return result;
    }

    /**
     * Scales the image to 500 px high, blurs it 5×5, runs Canny with thresholds 75 and 200, and
     * lists every contour without hierarchy. Contours with fewer than 100 stored points are
     * dropped, and the rest are returned largest area first.
     */
    private ArrayList<MatOfPoint> findContours(Mat src) {

        double resizeScale = src.size().height / 500;

        int proportionateHeight = Double.valueOf(src.size().height / resizeScale).intValue();
        int proportionateWidth = Double.valueOf(src.size().width / resizeScale).intValue();

        Size sourceSize = new Size(proportionateWidth, proportionateHeight);

        final int GAUSSIAN_BLUR_FILTER_SIZE = 5;
        final int CANNY_THRESHOLD1 = 75;
        final int CANNY_THRESHOLD2 = 200;

        Mat grayImage;
        Mat cannedImage;

        grayImage = new Mat(sourceSize, CvType.CV_8UC1);
        cannedImage = new Mat(sourceSize, CvType.CV_8UC1);

        // No colour conversion happens here; processImage already reads the file as grayscale.
        Imgproc.resize(src, grayImage, sourceSize);

        Imgproc.GaussianBlur(grayImage, grayImage, new Size(GAUSSIAN_BLUR_FILTER_SIZE, GAUSSIAN_BLUR_FILTER_SIZE), 0);
        Imgproc.Canny(grayImage, cannedImage, CANNY_THRESHOLD1, CANNY_THRESHOLD2);

        ArrayList<MatOfPoint> contours = new ArrayList<>();

        Mat hierarchy = new Mat();
        // CHAIN_APPROX_SIMPLE stores only the endpoints of straight runs, so the 100-point filter
        // counts the compressed points.
        Imgproc.findContours(cannedImage, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        hierarchy.release();

        // After a removal, the next contour shifts into index i. The step back re-checks the
        // previous contour, which was already kept and passes again.
        for (int i = 0; i < contours.size(); ) {
            MatOfPoint contour = contours.get(i);
            if (contour.toArray().length < 100) {
                contours.remove(i);
                if (i != 0) i--;
                continue;
            }

            i++;
            if (i >= contours.size()) break;
        }

        // Areas are compared with rhs first, giving descending order so findQuadrilateral tries
        // the largest contour first.
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint lhs, MatOfPoint rhs) {
                return Double.valueOf(Imgproc.contourArea(rhs)).compareTo(Imgproc.contourArea(lhs));
            }
        });

        grayImage.release();
        cannedImage.release();

        return contours;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_pic_preview;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        // Prepares the output file and starts the camera app with request code 1, which
        // onActivityResult matches. The file name follows DOC-yyyyMMdd-HHmmss.jpg.
        previewView = (SimpleDraweeView) findViewById(R.id.sdv_pic);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File rootFolder = new File(Config.PIC_FOLDER);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        final String DATE_FORMAT_NOW = "yyyyMMdd-HHmmss";
        Format formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        String currentTime = formatter.format(new java.util.Date());

        picPath = Config.PIC_FOLDER + "/DOC-" + currentTime + ".jpg";

        // The camera writes the photo to the URI built from picPath, not into the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(PaperPicPreviewActivity.this, picPath));
        // Additional extras for the camera app.
        intent.putExtra("android.intent.extra.screenOrientation", 1);
        intent.putExtra("android.intent.extra.quickCapture", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void initViews() {
        // Quality is 80 or 70 depending on AppUtils.isHomeLauncherActive.
        quality = AppUtils.isHomeLauncherActive(this) ? 80 : 70;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The camera writes to the path taken before the activity was recreated, not to the one
        // that loadData has made since, and onActivityResult runs after this.
        picPath = savedInstanceState.getString("PIC_PATH");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState so the pending capture path survives recreation.
        outState.putString("PIC_PATH", picPath);
    }

    /**
     * Returns 1 only when a document was found but its corrected image could not be written. It
     * returns 0 both when nothing was found and when the save succeeded. The second flag argument
     * to imread, 0, loads the image as grayscale.
     */
    public int processImage(String path) {

        int ret = 1;
        Mat src = Imgcodecs.imread(path, 0);

        ScannedDocument scannedDocument = scanDocument(src);

        if (scannedDocument.processed != null) {
            String capturePath = picPath;
            saveProcessed(scannedDocument);
            // saveProcessed reports success only by changing picPath, so the old value is
            // compared.
            if (picPath.equals(capturePath)) ret = 0;
        } else {
            ret = 0;
        }
        scannedDocument.release();
        src.release();
        return ret;
    }

    public void saveProcessed(ScannedDocument scannedDocument) {
        if (scannedDocument.processed != null) {
            Mat mat = scannedDocument.processed;
            int index = picPath.lastIndexOf(".jpg");
            // picPath is rewritten once the file is written, for example DOC-x.jpg becomes
            // DOC-xend.jpg. On success the
            // caller returns the new path; on failure it returns the unprocessed capture. The
            // lastIndexOf call relies on picPath ending in ".jpg", as set in loadData.
            String endPath = picPath.substring(0, index) + "end.jpg";
            // The destination has rows equal to the source width, matching the transposed shape.
            // Transposing and then flipping around the vertical axis turns a 1240×900 landscape
            // result into a 900×1240 portrait one. Portrait results are copied as they are.
            Mat rotaionMat = new Mat(Double.valueOf(mat.size().width).intValue(),
                    Double.valueOf(mat.size().height).intValue(), CvType.CV_8UC1);
            if (mat.cols() > mat.rows()) {
                Mat transposed = mat.t();
                Core.flip(transposed, rotaionMat, 1);
                transposed.release();
            } else {
                mat.copyTo(rotaionMat);
            }
            // picPath changes only when imwrite reports success.
            if (Imgcodecs.imwrite(endPath, rotaionMat, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality))) {
                picPath = endPath;
            }
            rotaionMat.release();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                // Shows the raw capture at once while processing runs.
                previewView.setImageURI(Uri.parse("file:///" + picPath));
                showLoading(R.string.loading);
                // Scanning runs off the UI thread, and the result intent is built back on the UI
                // thread after processing.
                new Thread() {
                    @Override
                    public void run() {
                        if (processImage(picPath) == 0)
                            status = 0;
                        else
                            status = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //finish and return the picture path and status
                                Intent intent = new Intent();
                                ArrayList<String> results = new ArrayList<>();
                                results.add(picPath);
                                // The caller receives a one-element path list under
                                // "selector_results" and the status under "status".
                                intent.putStringArrayListExtra("selector_results", results);
                                intent.putExtra("status", status);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                    }
                }.start();

            } else {
                // When the capture is cancelled, the activity finishes without setting a result.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
