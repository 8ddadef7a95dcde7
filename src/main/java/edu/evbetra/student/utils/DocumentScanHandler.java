/*
 * Detects a document in camera images by matching four grayscale corner templates, one per image
 * quarter; messages to this handler drive the work on its looper's thread. A "previewFrame"
 * message runs detection on a live frame and keeps the corners and frame size in previewPoints and
 * previewSize. It then draws the outline on the activity's HUD and asks for a picture after a run
 * of stable frames. A "pictureTaken" message decodes the picture in grayscale, detects the corners
 * again, warps that quadrilateral to an upright rectangle and hands it to the activity to save.
 * The constructor loads the templates and releaseTemplates frees them.
 */
package edu.evbetra.student.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import edu.evbetra.student.module.task.entity.OpenNoteMessage;
import edu.evbetra.student.module.task.entity.PreviewFrame;
import edu.evbetra.student.module.task.entity.Quadrilateral;
import edu.evbetra.student.module.task.entity.ScannedDocument;
import edu.evbetra.student.module.task.ui.OpenNoteScannerActivity;
import edu.evbetra.student.view.HUDCanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class DocumentScanHandler extends Handler {

    private final OpenNoteScannerActivity activity;

    private boolean scanning = false;
    private boolean enabled = true;
    private double scaleFactor = 1.5;
    private double offset = 0.0;
    private int threshold = 110;
    /**
     * One grayscale template per corner, indexed in the order the detectors visit regions:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private Mat[] templates = new Mat[4];
    /**
     * Corners from the latest preview frame, or null when that frame gave fewer than four; read
     * when drawing and when a captured picture is processed.
     */
    private Point[] previewPoints;
    private Size previewSize;
    /**
     * Consecutive ready frames with a detected document; reset to 0 when the activity is not ready
     * and after each picture request.
     */
    private int stableFrames;

    public DocumentScanHandler(Looper looper, OpenNoteScannerActivity activity) {

        super(looper);
        this.activity = activity;
        //将模版文件从assets中复制到app目录中
        String filesPath = this.activity.getFilesDir().getAbsolutePath() + "/templates/";
        File dirFile = new File(filesPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // A template is copied from assets only when missing or when its path is not a regular
        // file, so a file already on disk is never overwritten.
        for (int i = 0; i < 4; i++) {
            String filePath = filesPath + i + ".jpg";
            File file = new File(filePath);
            if (file.exists()) {
                if (!file.isFile()) {
                    file.delete();
                    copyTemplate(filePath, i + ".jpg");
                }
            } else {
                copyTemplate(filePath, i + ".jpg");
            }
            // Templates are single-channel, and matchTemplate needs the region to have the same
            // type, as the grayscale-decoded pictures do.
            templates[i] = Imgcodecs.imread(filePath, Imgcodecs.IMREAD_GRAYSCALE);
        }
    }


    /**
     * Looks for one corner per image quarter by matching the corner templates.
     */
    private List<Point> detectCorners(Mat source, int buf) {

        List<Point> quad = new ArrayList<>();
        // Each region is a quarter of the width and height at one corner; for 1920x1080 the
        // top-right region starts at x 1440 and spans 480x270.
        Mat topLeftRoi = source.submat(new Rect(0, 0, (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat topRightRoi = source.submat(new Rect((int) (source.cols() * 3 * 0.25), 0, (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat bottomLeftRoi = source.submat(new Rect(0, (int) (source.rows() * 3 * 0.25), (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat bottomRightRoi = source.submat(new Rect((int) (source.cols() * 3 * 0.25), (int) (source.rows() * 3 * 0.25), (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        ArrayList<Mat> matArr = new ArrayList<>();
        matArr.add(topLeftRoi);
        matArr.add(topRightRoi);
        matArr.add(bottomRightRoi);
        matArr.add(bottomLeftRoi);
        // Scales regions so a quarter of the longest side becomes 200 px: for 1920x1080 the ratio
        // is 1920*0.25/200 = 2.4, and a 480x270 region is matched at about 200x112.
        double resizeRatio = Math.max(source.size().height, source.size().width) * 0.25 / 200;
        for (int i = 0; i < matArr.size(); i++) {
            Size templateSize = new Size(templates[i].size().width / 1.3f, templates[i].size().height / 1.3f);
            Mat scaledTemplate = new Mat(templateSize, CvType.CV_8UC1);
            Imgproc.resize(templates[i], scaledTemplate, templateSize);
            Mat srcMat = matArr.get(i);
            double height = srcMat.size().height / resizeRatio;
            double width = srcMat.size().width / resizeRatio;
            Size src_size = new Size(width, height);
            Mat scaledRegion = new Mat(src_size, CvType.CV_8UC1);
            Imgproc.resize(srcMat, scaledRegion, src_size);
            Mat result = new Mat();//匹配结果
            // TM_CCOEFF_NORMED scores each placement from -1 to 1; maxLoc is the top-left of the
            // best placement in the scaled region.
            Imgproc.matchTemplate(scaledRegion, scaledTemplate, result, Imgproc.TM_CCOEFF_NORMED);
            scaledRegion.release();
            scaledTemplate.release();
            Core.MinMaxLocResult minMax = Core.minMaxLoc(result);
            result.release();
            // A region scoring below 0.55 adds no point, so the list can hold fewer than four and
            // later points move up; callers accept exactly four only.
            if (minMax != null && minMax.maxLoc != null && (!(minMax.maxVal < 0.55f))) {
                // Undo the scaling, shift right and bottom regions by their three-quarter origin,
                // then add 50 px. Example: maxLoc (10, 20) top-right, width 1920, ratio 2.4 gives
                // (24 + 1440 + 50, 48 + 50) = (1514, 98).
                double x = minMax.maxLoc.x * resizeRatio;
                double y = minMax.maxLoc.y * resizeRatio;
                if (i == 0) {
                    quad.add(new Point((x + 50), (y + 50)));
                } else if (i == 1) {
                    x += source.size().width * 3 * 0.25;
                    quad.add(new Point((x + 50), (y + 50)));
                } else if (i == 2) {
                    x += source.size().width * 3 * 0.25;
                    y += source.size().height * 3 * 0.25;
                    quad.add(new Point((x + 50), (y + 50)));
                } else {
                    y += source.size().height * 3 * 0.25;
                    quad.add(new Point((x + 50), (y + 50)));
                }
            }
        }
        // Releasing the submat headers leaves source intact, since each region views the same
        // pixel data.
        for (Mat roi : matArr) {
            roi.release();
        }
        matArr.clear();
        return quad;
    }

    /**
     * Same template matching as {@link #detectCorners}, with a smaller offset on the right and bottom corners.
     */
    private List<Point> detectCornersPadded(Mat source, int buf) {

        List<Point> quad = new ArrayList<>();
        Mat topLeftRoi = source.submat(new Rect(0, 0, (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat topRightRoi = source.submat(new Rect((int) (source.cols() * 3 * 0.25), 0, (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat bottomLeftRoi = source.submat(new Rect(0, (int) (source.rows() * 3 * 0.25), (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        Mat bottomRightRoi = source.submat(new Rect((int) (source.cols() * 3 * 0.25), (int) (source.rows() * 3 * 0.25), (int) (source.cols() * 0.25), (int) (source.rows() * 0.25)));
        ArrayList<Mat> matArr = new ArrayList<>();
        matArr.add(topLeftRoi);
        matArr.add(topRightRoi);
        matArr.add(bottomRightRoi);
        matArr.add(bottomLeftRoi);
        double resizeRatio = Math.max(source.size().height, source.size().width) * 0.25 / 200;
        for (int i = 0; i < matArr.size(); i++) {
            Size templateSize = new Size(templates[i].size().width / 1.3f, templates[i].size().height / 1.3f);
            Mat scaledTemplate = new Mat(templateSize, CvType.CV_8UC1);
            Imgproc.resize(templates[i], scaledTemplate, templateSize);
            Mat srcMat = matArr.get(i);
            double height = srcMat.size().height / resizeRatio;
            double width = srcMat.size().width / resizeRatio;
            Size src_size = new Size(width, height);
            Mat scaledRegion = new Mat(src_size, CvType.CV_8UC1);
            Imgproc.resize(srcMat, scaledRegion, src_size);
            Mat result = new Mat();//匹配结果
            Imgproc.matchTemplate(scaledRegion, scaledTemplate, result, Imgproc.TM_CCOEFF_NORMED);
            scaledRegion.release();
            scaledTemplate.release();
            Core.MinMaxLocResult minMax = Core.minMaxLoc(result);
            result.release();
            // Offsets here: none top-left, +25 x top-right, +25 on both axes bottom-right, +25 y
            // bottom-left.
            if (minMax != null && minMax.maxLoc != null && (!(minMax.maxVal < 0.55f))) {
                double x = minMax.maxLoc.x * resizeRatio;
                double y = minMax.maxLoc.y * resizeRatio;
                if (i == 0) {
                    quad.add(new Point(x, y));
                } else if (i == 1) {
                    x += source.size().width * 3 * 0.25;
                    quad.add(new Point((x + 25), y));
                } else if (i == 2) {
                    x += source.size().width * 3 * 0.25;
                    y += source.size().height * 3 * 0.25;
                    quad.add(new Point((x + 25), (y + 25)));
                } else {
                    y += source.size().height * 3 * 0.25;
                    quad.add(new Point(x, (y + 25)));
                }
            }
        }
        for (Mat roi : matArr) {
            roi.release();
        }
        matArr.clear();
        return quad;
    }

    /**
     * Runs the padded detector on a copy of the frame. previewPoints is cleared first, so a failed
     * frame leaves it null, while previewSize always takes the frame size. Returns true only with
     * four corners; otherwise the HUD is cleared so no stale outline stays.
     */
    private boolean detectPreview(Mat img) {

        boolean result = false;
        Mat view = new Mat();
        img.copyTo(view);
        List<Point> corners = detectCornersPadded(view, 0);
        previewPoints = null;
        previewSize = view.size();
        if (corners != null && corners.size() == 4) {
            previewPoints = new Point[4];
            for (int i = 0; i < corners.size(); i++) {
                previewPoints[i] = corners.get(i);
            }
            view.release();
            result = true;
        } else {
            activity.getHUD().clear();
            activity.invalidateHUD();
            view.release();
        }
        return result;
    }

    /**
     * Detects corners on the full picture with the 50 px offset detector; with exactly four,
     * stores them plus the last preview's points and size on the document and crops to them.
     * Otherwise the document gets a null crop and no quadrilateral.
     */
    private ScannedDocument processDocument(Mat original) {

        ScannedDocument doc = new ScannedDocument(original);
        Quadrilateral quad = null;
        List<Point> corners = detectCorners(original, 1);
        if (corners != null && corners.size() == 4) {
            Point[] corner = new Point[4];
            for (int i = 0; i < corners.size(); i++) {
                corner[i] = corners.get(i);
            }
            quad = new Quadrilateral(null, corner);
        }
        Mat crop;
        if (quad != null) {
            doc.quadrilateral = quad;
            doc.previewPoints = previewPoints;
            doc.previewSize = previewSize;
            crop = cropQuadrilateral(original, quad.points);
        } else {
            crop = null;
        }
        return doc.setProcessed(crop);
    }

    /**
     * The outline is turned a quarter turn for display. Example: y = 40, x = 100 with shapeHeight
     * 720 is drawn at (680, 100).
     */
    private void drawOutline(Point[] contour, Size imageSize) {

        Path path = new Path();
        HUDCanvasView hud = activity.getHUD();
        float shapeHeight = (float) imageSize.height;
        float shapeWidth = (float) imageSize.width;

        path.moveTo(shapeHeight - (float) contour[0].y, (float) contour[0].x);
        path.lineTo(shapeHeight - (float) contour[1].y, (float) contour[1].x);
        path.lineTo(shapeHeight - (float) contour[2].y, (float) contour[2].x);
        path.lineTo(shapeHeight - (float) contour[3].y, (float) contour[3].x);
        path.close();

        // Width and height are passed swapped because the path is in the rotated frame, where x
        // runs over the image height.
        PathShape shape = new PathShape(path, shapeHeight, shapeWidth);
        Paint paint = new Paint();
        paint.setColor(Color.argb(64, 0, 255, 0));
        Paint border = new Paint();
        border.setColor(Color.rgb(0, 255, 0));
        border.setStrokeWidth(5f);

        hud.clear();
        hud.addShape(shape, paint, border);
        activity.invalidateHUD();
    }

    /**
     * Warps the area inside A top-left, B top-right, C bottom-right, D bottom-left to an upright
     * single-channel image. The points are shifted inward by offset in place, changing the
     * caller's array; with offset 0.0 they stay put.
     */
    private Mat cropQuadrilateral(Mat original, Point[] corners) {
        Point A = corners[0];
        Point B = corners[1];
        Point C = corners[2];
        Point D = corners[3];

        A.x += offset;
        A.y += offset;
        B.x -= offset;
        B.y += offset;
        D.x += offset;
        D.y -= offset;
        C.x -= offset;
        C.y -= offset;


        // Width is the longer of top and bottom edges, height the longer side. Example: A(0,0),
        // B(100,0), C(110,200), D(0,200) gives width 110 and height max(200.25, 200), so a 200-row
        // by 110-column image.
        double dw1 = Math.sqrt(Math.pow(C.x - D.x, 2) + Math.pow(C.y - D.y, 2));
        double dw2 = Math.sqrt(Math.pow(B.x - A.x, 2) + Math.pow(B.y - A.y, 2));
        double targetWidth = Math.max(dw1, dw2);


        double dh1 = Math.sqrt(Math.pow(B.x - C.x, 2) + Math.pow(B.y - C.y, 2));
        double dh2 = Math.sqrt(Math.pow(A.x - D.x, 2) + Math.pow(A.y - D.y, 2));
        double targetHeight = Math.max(dh1, dh2);

        Mat doc = new Mat((int) (targetHeight), (int) targetWidth, CvType.CV_8UC1);


        Mat srcPoints = new Mat(4, 1, CvType.CV_32FC2);
        Mat dstPoints = new Mat(4, 1, CvType.CV_32FC2);

        // Source points must follow the same A, B, C, D order as the destination rectangle
        // corners, or the page comes out mirrored or twisted.
        srcPoints.put(0, 0, A.x, A.y, B.x, B.y, C.x, C.y, D.x, D.y);
        dstPoints.put(0, 0, 0.0, 0.0, targetWidth, 0.0, targetWidth, targetHeight, 0.0, targetHeight);
        Mat transformMat = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
        Imgproc.warpPerspective(original, doc, transformMat, doc.size());
        srcPoints.release();
        dstPoints.release();
        transformMat.release();

        return doc;
    }

    /**
     * Detection runs on every frame, so previewPoints stays current even in auto or preview-only
     * mode; only manual, enabled frames drive the count and the outline. The frame Mat is released
     * here, so the sender must not reuse it.
     */
    private void onPreviewFrame(PreviewFrame previewFrame) {
        Mat img = previewFrame.getFrame();
        boolean autoMode = previewFrame.isAutoMode();
        boolean disabled = previewFrame.isPreviewOnly();
        boolean previewResult = detectPreview(img);

        if (previewResult && !autoMode && !disabled) {
            activity.setDocumentDetected(true);
            removeMessages(0);
            if (activity.isReadyForCapture()) {
                stableFrames++;
            } else {
                stableFrames = 0;
            }
            // The third consecutive ready frame with a detection calls requestPicture and restarts
            // the count; a frame without detection leaves the count unchanged.
            if (stableFrames > 2) {
                activity.requestPicture();
                stableFrames = 0;
            } else {
                activity.setDocumentDetected(false);
            }
            drawOutline(previewPoints, previewSize);
        } else {
            activity.setDocumentDetected(false);
        }
        img.release();
    }

    /**
     * Draws the last preview outline first, if there is one, then crops the grayscale picture and saves it. The
     * flags reset at the end allow the next capture.
     */
    public void onPictureTaken(Mat pic) {
        activity.showProcessing();
        if (previewPoints != null) {
            drawOutline(previewPoints, previewSize);
        }

        // pic holds encoded image bytes; decoding to one channel keeps the crop in the CV_8UC1
        // type cropQuadrilateral uses.
        Mat img = Imgcodecs.imdecode(pic, Imgcodecs.IMREAD_GRAYSCALE);
        ScannedDocument doc = processDocument(img);
        // saveDocument has to be done with the document's images when it returns, since they are
        // released right below.
        activity.saveDocument(doc);
        doc.release();
        pic.release();
        img.release();
        activity.setDocumentDetected(false);
        activity.setTakingPicture(false);
        activity.hideProcessing();
    }

    /**
     * Only a payload whose exact class is OpenNoteMessage is handled; unknown commands do nothing.
     */
    @Override
    public void handleMessage(Message inputMessage) {
        if (inputMessage.obj.getClass() == OpenNoteMessage.class) {
            OpenNoteMessage message = (OpenNoteMessage) inputMessage.obj;
            String command = message.getCommand();
            if (command.equals("previewFrame")) {
                onPreviewFrame((PreviewFrame) message.getObj());
            } else if (command.equals("pictureTaken")) {
                onPictureTaken((Mat) message.getObj());
            }
        }
    }

    /**
     * 将assets中的模版文件复制到本地app文件中
     */
    private void copyTemplate(String path, String tplName) {
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            // Copies in 1 KB chunks; any open, read, write or close error is swallowed, and the
            // constructor still reads whatever is at path.
            inputStream = activity.getAssets().open("templates/" + tplName);
            out = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节  
                out.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }
            out.flush();//刷新缓冲区  
        } catch (Exception ex) {

        } finally {
            try {
                inputStream.close();
                out.close();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 释放模版
     */
    public void releaseTemplates() {
        if (templates != null) {
            for (int i = 0; i < templates.length; i++) {
                // Released entries stay in the array, so detection must not run after this call.
                if (templates[i] != null) {
                    templates[i].release();
                }
            }
        }
    }
}
