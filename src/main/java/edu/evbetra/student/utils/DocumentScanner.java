/*
 * Finds a document in one encoded camera frame, straightens it, reads a QR code from its
 * lower-left area and reports the outcome to the Handler given at construction. The constructor
 * loads two grayscale corner templates for each of the four image corners from app storage,
 * copying them from assets first when the file is missing or is not a regular file. scan decodes
 * the frame to grayscale and passes it to detectDocument. detectDocument first matches the
 * templates in the four corner quarters through locateCorners, and if fewer than four corners are
 * found it searches Canny contours for a four-point polygon instead. Four corners are warped
 * upright by correctPerspective, then decodeQr reads the crop and saveImage writes a rotated JPEG
 * whose path travels in the Message. The templates list is shared by the constructor,
 * locateCorners and release, so release belongs after the last scan.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import edu.evbetra.student.module.task.entity.Config;
import edu.evbetra.student.module.task.entity.Quadrilateral;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Range;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class DocumentScanner {
    private Context context;
    private Handler handler;
    /**
     * Outer index i runs 0 to 3 for top-left, top-right, bottom-right and bottom-left, the same
     * order locateCorners crops regions in. Inner index j holds two variants for that corner, and
     * they are tried in order.
     */
    private List<List<Mat>> templates = new ArrayList<>();

    /**
     * image is either the grayscale input itself, when no quadrilateral was found, or a new warped
     * Mat. operator is 1 when the corners came from template matching and 0 when they came from
     * contours.
     */
    private class ScanResult {
        public Mat image;
        public int operator;
    }

    /**
     * 构造函数
     *
     * @param context 上下文。
     * @param handler 接收扫描结果的Handler。
     */
    public DocumentScanner(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // mkdir creates only the last path segment, which is enough here because getFilesDir
        // already exists.
        String templatePath = this.context.getFilesDir().getAbsolutePath() + "/templates/";
        File templateDirectory = new File(templatePath);
        if (!templateDirectory.exists()) {
            templateDirectory.mkdir();
        }
        for (int i = 0; i < 4; i++) {
            List<Mat> templateCorners = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                String templateFile = templatePath + i + "_" + j + ".jpg";
                File file = new File(templateFile);
                // Copies when the path is absent or is not a regular file, and leaves an existing
                // regular file unchanged.
                if (file.exists()) {
                    if (!file.isFile()) {
                        this.copyAsset(templateFile, i + "_" + j + ".jpg");
                    }
                } else {
                    this.copyAsset(templateFile, i + "_" + j + ".jpg");
                }
                Mat template = Imgcodecs.imread(templateFile, Imgcodecs.IMREAD_GRAYSCALE);
                // Each pixel p becomes saturate(1.2p + 20): for example 100 becomes 140, and 200
                // clips to 255. locateCorners applies the same adjustment to each scaled corner
                // region, so template and region share contrast before matching.
                template.convertTo(template, -1, 1.2, 20);
                templateCorners.add(template);
            }
            this.templates.add(templateCorners);
        }
    }

    /**
     * 释放模板图像占用的内存，防止内存泄露、资源未及时释放等问题导致的卡顿。
     */
    public void release() {
        // Only the Mats are freed. The lists keep their released entries, so locateCorners must
        // not run afterwards.
        if (this.templates != null) {
            for (int i = 0; i < this.templates.size(); i++) {
                if (this.templates.get(i) != null) {
                    for (int j = 0; j < this.templates.get(i).size(); j ++) {
                        if (this.templates.get(i).get(j) != null) {
                            this.templates.get(i).get(j).release();
                        }
                    }
                }
            }
        }
    }

    /**
     * 图像扫描，查找图像中的二维码。
     *
     * @param image 需要进行扫描的图像。
     */
    public void scan(Mat image) {
        Mat grayImage;
        // imdecode treats image as an encoded byte buffer such as a JPEG and yields a
        // single-channel Mat.
        grayImage = Imgcodecs.imdecode(image, Imgcodecs.IMREAD_GRAYSCALE);
        ScanResult scanResult = this.detectDocument(grayImage);
        Message message = this.handler.obtainMessage();
        // On failure detectDocument returns grayImage itself, so equal size marks "no document"
        // and sets what to 2 without trying to decode. A warp that happened to produce exactly the
        // frame's size would also land here.
        if (scanResult.image.size().equals(grayImage.size())) {
            message.what = 2;
        } else {
            // what is 3 when nothing was decoded. what is 1 when a code was read, and then the
            // Bundle carries its text and the detection operator.
            String content = this.decodeQr(scanResult.image);
            if (TextUtils.isEmpty(content)) {
                message.what = 3;
            } else {
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("qr_code", content);
                bundle.putInt("operator", scanResult.operator);
                message.setData(bundle);
            }
        }
        // The image is saved in every branch, including the failure branch, and before any Mat is
        // released, because saveImage still reads scanResult.image.
        String image_path = this.saveImage(scanResult.image);
        // 释放内存，防止卡顿。
        scanResult.image.release();
        image.release();
        grayImage.release();
        message.obj = image_path;
        this.handler.sendMessage(message);
    }

    /**
     * 复制asset目录下的文件到应用文件目录的指定路径。
     *
     * @param targetFile 目标文件路径。
     * @param assetPath asset的templates目录下的文件名。
     */
    private void copyAsset(String targetFile, String assetPath) {
        // Streams the asset in 1 KB chunks. Any exception during open, copy or close is caught and
        // not rethrown, so the constructor goes on to imread the target path whatever happened.
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // 将asset文件写入目标文件
            inputStream = context.getAssets().open("templates/" + assetPath);
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断传入的四个顶点是否位于边框区域。
     *
     * @param corners 传入的四个定点数组。
     * @param size 图片尺寸。
     * @return boolean值。在边框区域返回true，否则返回false。
     */
    private boolean isValidCorners(Point[] corners, Size size) {
        // Expects corners already in top-left, top-right, bottom-right, bottom-left order. The
        // band width dRange comes from the height and is used for x as well. For a 375x500 frame,
        // dRange is 125, deViation1 is 375, deViation2 is 187-125=62 and deViation3 is 312. So the
        // top-left corner needs x≤62 and y≤125, and the bottom-right corner needs x≥312 and y≥375.
        int width = Double.valueOf(size.width).intValue();
        int height = Double.valueOf(size.height).intValue();
        int dRange = height / 4;
        int deViation1 = height - dRange;
        int deViation2 = width / 2 - dRange;
        int deViation3 = width / 2 + dRange;
        // 判断左上角点是否位于左上角，如果位于左上角，则判断是否位于屏幕上边框
        if (corners[0].x <= deViation2 && corners[0].y <= dRange) {
            // 判断右上解点是否位于右上角，如果位于右上角，则判断是否位于屏幕上边框
            if (corners[1].x >= deViation3 && corners[1].y <= dRange) {
                // 判断右下角是否位于右下角，如果位于右下角，则判断是否位于屏幕下边框
                if (corners[2].x >= deViation3 && corners[2].y >= deViation1) {
                    // 判断左下角是否位于左下角，如果位于左下角，则判断是否位于屏幕下边框
                    if (corners[3].x <= deViation2 && corners[3].y >= deViation1) {
                        // 四个定点位于屏幕边框内
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 对传入的边框四个顶点进行排序，使其按照左上，右上，右下，左下的顺序进行排列。
     *
     * @param corners 传入的corners。
     * @return 经过排序的四个定点数组。
     */
    private Point[] sortCorners(Point[] corners) {
        // The smallest x+y is top-left and the largest is bottom-right. The smallest y−x is
        // top-right and the largest is bottom-left. For (10,10), (300,20), (310,480) and (5,470),
        // the sums 20, 320, 790 and 475 pick the first point and the third point. The differences
        // 0, −280, 170 and 465 pick (300,20) and (5,470). The slots hold the same Point objects as
        // the input, and on a strongly skewed shape one point can fill two slots.
        List<Point> cornerList = new ArrayList<>(Arrays.asList(corners));
        Point[] orderlyCorners = new Point[]{null, null, null, null};
        Comparator<Point> compareByCornerSum = new Comparator<Point>() {
            public int compareByCornerSum(Point o1, Point o2) {
                return Double.valueOf(o1.y + o1.x).compareTo(o2.y + o2.x);
            }

            @Override
            public int compare(Point o1, Point o2) {
                return compareByCornerSum(o1, o2);
            }
        };
        Comparator<Point> compareByCornerDiff = new Comparator<Point>() {
            public int compareByCornerDiff(Point o1, Point o2) {
                return Double.valueOf(o1.y - o1.x).compareTo(o2.y - o2.x);
            }

            @Override
            public int compare(Point o1, Point o2) {
                return compareByCornerDiff(o1, o2);
            }
        };
        orderlyCorners[0] = Collections.min(cornerList, compareByCornerSum);
        orderlyCorners[2] = Collections.max(cornerList, compareByCornerSum);
        orderlyCorners[1] = Collections.min(cornerList, compareByCornerDiff);
        orderlyCorners[3] = Collections.max(cornerList, compareByCornerDiff);
        return orderlyCorners;
    }

    /**
     * 查找图像中包含二维码的矩形区域并进行透视矫正，如果没找到则结果中保留原图像。
     *
     * @param image 待检测的图像。
     * @return 返回图像检测结果对象，包含检测后图像和矫正方式的标识。
     * */
    private ScanResult detectDocument(Mat image) {
        ScanResult scanResult = new ScanResult();
        Point[] corners = new Point[4];
        // 查找四个顶点的位置，在图片的边角部位匹配顶点模板。
        List<Point> foundCorners = this.locateCorners(image, 1);
        // Only a full set of four has the top-left, top-right, bottom-right, bottom-left order
        // that correctPerspective needs. Fewer matches fall through to the contour search.
        if (foundCorners.size() == 4) {
            scanResult.operator = 1;
            for (int i = 0; i < foundCorners.size(); i ++) {
                corners[i] = foundCorners.get(i);
            }
        } else {
            scanResult.operator = 0;
            // 查找轮廓边界，如果指定轮廓有包括四个顶点，如果是有效边框且尺寸合适，则返回四个定点位置。
            ArrayList<MatOfPoint> contours = this.findContourCandidates(image);
            Quadrilateral quadrilateral = this.findQuadrilateral(contours, image.size());
            // The corners were already copied out as Java Points, so releasing the contours here
            // does not affect quadrilateral.points.
            for (MatOfPoint contour : contours) {
                contour.release();
            }
            if (null == quadrilateral || 4 != quadrilateral.points.length) {
                scanResult.image = image;
                return scanResult;
            }
            // These points are already scaled back to full-frame coordinates by findQuadrilateral.
            corners = quadrilateral.points;
        }
        // 对四边形进行透视变换。
        scanResult.image = this.correctPerspective(image, corners);
        return scanResult;
    }

    /**
     * 找出指定图片经缩放、模糊和边缘检测后的轮廓，按面积从大到小排列。
     *
     * @param image 指定图片。
     * @return 图像中点数不少于100的轮廓的list。
     */
    private ArrayList<MatOfPoint> findContourCandidates(Mat image) {
        Mat processed;
        // Scales the frame to height 500. A 1500-wide by 2000-high frame gives ratio 4 and a
        // 375x500 working size. findQuadrilateral recomputes the same size so its checks use these
        // coordinates.
        double ratio = image.size().height / 500;
        int height = Double.valueOf(image.size().height / ratio).intValue();
        int width = Double.valueOf(image.size().width / ratio).intValue();
        Size size = new Size(width, height);
        Mat resizedImage = new Mat(size, CvType.CV_8UC1);
        Mat cannedImage = new Mat(size, CvType.CV_8UC1);
        Imgproc.resize(image, resizedImage, size);
        processed = resizedImage;
        Imgproc.GaussianBlur(processed, processed, new Size(5, 5), 0);
        // Canny runs on the blurred copy with hysteresis thresholds 75 and 200, and its edge map
        // is what findContours scans.
        Imgproc.Canny(processed, cannedImage, 75, 200);
        processed = cannedImage;
        ArrayList<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(processed, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        hierarchy.release();
        // Stepping back one after a removal only rechecks an entry already kept. The net effect is
        // that every contour with fewer than 100 points is dropped, and the list can end up empty.
        for (int i = 0; i < contours.size();) {
            if (contours.get(i).toArray().length < 100) {
                contours.remove(i);
                if (i != 0) {
                    i --;
                }
            } else {
                i ++;
            }
            if (i >= contours.size()) {
                break;
            }
        }
        // Sorts by area, largest first, so findQuadrilateral accepts the largest qualifying
        // contour.
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            public int compareByArea(MatOfPoint lhs, MatOfPoint rhs) {
                return Double.valueOf(Imgproc.contourArea(rhs)).compareTo(Imgproc.contourArea(lhs));
            }

            @Override
            public int compare(MatOfPoint lhs, MatOfPoint rhs) {
                return compareByArea(lhs, rhs);
            }
        });
        resizedImage.release();
        cannedImage.release();
        return contours;
    }

    /**
     * 查找轮廓边界，如果指定轮廓有包括四个顶点，且位于边框区域，则返回四个定点位置。
     *
     * @param contours 轮廓边界list。
     * @param size 图像大小。
     * @return 包含轮廓及排序后四个顶点的Quadrilateral，未找到时返回null。
     */
    private Quadrilateral findQuadrilateral(ArrayList<MatOfPoint> contours, Size size) {
        Quadrilateral quad = null;
        // Rebuilds the working size from findContourCandidates, because the contour points are in
        // that resized frame and isValidCorners must judge them there.
        double ratio = size.height / 500;
        int height = Double.valueOf(size.height / ratio).intValue();
        int width = Double.valueOf(size.width / ratio).intValue();
        Size scaledSize = new Size(width, height);
        for (MatOfPoint contour : contours) {
            MatOfPoint2f c2f = new MatOfPoint2f(contour.toArray());
            double perimeter = Imgproc.arcLength(c2f, true);
            MatOfPoint2f approx = new MatOfPoint2f();
            // The tolerance is 2% of the closed perimeter, so a perimeter of 1500 lets the polygon
            // deviate by up to 30 px.
            Imgproc.approxPolyDP(c2f, approx, 0.02 * perimeter, true);
            c2f.release();
            Point[] points = approx.toArray();
            // 近似后若多于4个点，再次进行轮廓近似以减少多余点。
            if (approx.toArray().length > 4) {
                MatOfPoint2f trueContour = new MatOfPoint2f();
                Imgproc.approxPolyDP(approx, trueContour, perimeter * 0.02, true);
                points = trueContour.toArray();
                trueContour.release();
            }
            approx.release();
            // Only exact quadrilaterals go on. Triangles, shapes with extra points and shapes
            // whose corners sit outside the border bands are skipped.
            if (points.length != 4) {
                continue;
            }
            Point[] orderlyPoints = this.sortCorners(points);
            if (!this.isValidCorners(orderlyPoints, scaledSize)) {
                continue;
            }
            // orderlyPoints holds these same Point objects, so this loop also changes the corners
            // that are returned. The ±10 offset moves each sorted corner inward. With ratio 4, the
            // top-left corner at (20,30) becomes (90,130).
            for (int i = 0; i < orderlyPoints.length; i ++) {
                if (i == 0) {
                    orderlyPoints[i].x = orderlyPoints[i].x * ratio + 10;
                    orderlyPoints[i].y = orderlyPoints[i].y * ratio + 10;
                } else if (1 == i) {
                    orderlyPoints[i].x = orderlyPoints[i].x * ratio - 10;
                    orderlyPoints[i].y = orderlyPoints[i].y * ratio + 10;
                } else if (2 == i ) {
                    orderlyPoints[i].x = orderlyPoints[i].x * ratio - 10;
                    orderlyPoints[i].y = orderlyPoints[i].y * ratio - 10;
                } else {
                    orderlyPoints[i].x = orderlyPoints[i].x * ratio + 10;
                    orderlyPoints[i].y = orderlyPoints[i].y * ratio - 10;
                }
            }
            // The first contour that passes ends the search. If none passes, null is returned.
            quad = new Quadrilateral(contour, orderlyPoints);
            break;
        }
        return quad;
    }

    /**
     * 在图像的四个边角部位匹配顶点模板。
     *
     * @param image 图像的灰值图。
     * @param strict 匹配模式标识，当前未使用。
     * @return 匹配到的顶点位置。
     */
    private List<Point> locateCorners(Mat image, int strict) {
        List<Point> cornerList = new ArrayList<>();
        Mat mat;
        // 按左上、右上、右下、左下的顺序截取四个边角区域
        List<Mat> trimmedImages = new ArrayList<>();
        // The four quarter-size corner regions are submat views that share image's memory. For
        // 1000 columns by 2000 rows, each region is 250x500, and the right-hand regions start at
        // x=750.
        trimmedImages.add(image.submat(new Rect(0, 0, Double.valueOf(image.cols() * 0.25).intValue(), Double.valueOf(image.rows() * 0.25).intValue())));
        trimmedImages.add(image.submat(new Rect(Double.valueOf(image.cols() * 3 * 0.25).intValue(), 0, Double.valueOf(image.cols() * 0.25).intValue(), Double.valueOf(image.rows() * 0.25).intValue())));
        trimmedImages.add(image.submat(new Rect(Double.valueOf(image.cols() * 3 * 0.25).intValue(), Double.valueOf(image.rows() * 3 * 0.25).intValue(), Double.valueOf(image.cols() * 0.25).intValue(), Double.valueOf(image.rows() * 0.25).intValue())));
        trimmedImages.add(image.submat(new Rect(0, Double.valueOf(image.rows() * 3 * 0.25).intValue(), Double.valueOf(image.cols() * 0.25).intValue(), Double.valueOf(image.rows() * 0.25).intValue())));
        double max = Math.max(image.size().height, image.size().width);
        // 计算压缩比例，防止图片过大，size不匹配报错
        double ratio = max * 0.25 / 200;
        for (int i = 0; i < trimmedImages.size(); i ++) {
            double height = trimmedImages.get(i).size().height / ratio;
            double width = trimmedImages.get(i).size().width / ratio;
            Size scaledSize = new Size(width, height);
            mat = new Mat(scaledSize, CvType.CV_8UC1);
            // 对截取的图像进行压缩，防止图片过大，size不匹配报错
            Imgproc.resize(trimmedImages.get(i), mat, scaledSize);
            Mat scaledImage = mat;
            Mat resultImage;
            // Adjusts the scaled copy in place, so the original frame behind the submat is
            // untouched.
            scaledImage.convertTo(scaledImage, -1, 1.2, 20);
            trimmedImages.set(i, scaledImage);
            Core.MinMaxLocResult result = null;
            List<Mat> corners = this.templates.get(i);
            double factor = 0.55f;
            // Stops at the first variant scoring at least 0.55. Otherwise result keeps the last
            // variant's score, and the test below skips the corner.
            for (int j = 0; j < corners.size(); j ++) {
                width = corners.get(j).size().width / ratio;
                height = corners.get(j).size().height / ratio;
                scaledSize = new Size(width, height);
                mat = new Mat(scaledSize, CvType.CV_8UC1);
                // 对模板进行压缩，防止图片过大，size不匹配报错
                Imgproc.resize(corners.get(j), mat, scaledSize);
                Mat scaledTemplate = mat;
                resultImage = new Mat();
                // Scores run from -1 to 1, and the best match is at
                // the maximum.
                Imgproc.matchTemplate(trimmedImages.get(i), scaledTemplate, resultImage, Imgproc.TM_CCOEFF_NORMED);
                // 释放内存。
                scaledTemplate.release();
                result = Core.minMaxLoc(resultImage);
                resultImage.release();
                if (null != result && null != result.maxLoc && result.maxVal >= factor) {
                    break;
                }
            }
            trimmedImages.get(i).release();
            // A skipped corner leaves cornerList shorter than four, which makes detectDocument
            // fall back to contours.
            if (null == result || null == result.maxLoc || result.maxVal < factor) {
                continue;
            }
            // 计算顶点位置
            double x = result.maxLoc.x * ratio;
            double y = result.maxLoc.y * ratio;
            if (0 == i) {
                cornerList.add(new Point(x + 40, y + 40));
            } else if (1 == i) {
                x = x + image.size().width * 3 * 0.25;
                cornerList.add(new Point(x + 70, y + 40));
            } else if (2 == i) {
                x = x + image.size().width * 3 * 0.25;
                y = y + image.size().height * 3 * 0.25;
                cornerList.add(new Point(x + 70, y + 70));
            } else {
                y = y + image.size().height * 3 * 0.25;
                cornerList.add(new Point(x + 40, y + 70));
            }
        }
        trimmedImages.clear();
        return cornerList;
    }

    /**
     * 对四边形进行透视变换。
     *
     * @param image 需要进行透视变换的图片。
     * @param corners 四个顶点的坐标。
     * @return 透视变换后的图像。
     * */
    private Mat correctPerspective(Mat image, Point[] corners) {
        // The output width is the longer of the top and bottom edges, and the height is the longer
        // of the left and right edges. For top-left (0,0), top-right (300,10), bottom-right
        // (310,410) and bottom-left (5,400), the widths are about 305.2 and 300.2, and the heights
        // about 400.1 and 400.0. That gives a 305x400 result.
        Point leftTop = corners[0];
        Point rightTop = corners[1];
        Point rightBottom = corners[2];
        Point leftBottom = corners[3];
        double width1 = Math.sqrt(Math.pow(rightBottom.x - leftBottom.x, 2) + Math.pow(rightBottom.y - leftBottom.y, 2));
        double width2 = Math.sqrt(Math.pow(rightTop.x - leftTop.x, 2) + Math.pow(rightTop.y - leftTop.y, 2));
        // With ratio 1 and the ±0 offsets, the corners and measured sizes pass through unchanged.
        double ratio = 1;
        leftTop.x = leftTop.x + 0;
        leftTop.y = leftTop.y + 0;
        rightTop.x = rightTop.x - 0;
        rightTop.y = rightTop.y + 0;
        leftBottom.x = leftBottom.x + 0;
        leftBottom.y = leftBottom.y - 0;
        rightBottom.x = rightBottom.x - 0;
        rightBottom.y = rightBottom.y - 0;
        double maxWidth = Math.max(width1 * ratio, width2 * ratio);
        int imageWidth = Double.valueOf(maxWidth).intValue();
        double height1 = Math.sqrt(Math.pow(rightTop.x - rightBottom.x, 2) + Math.pow(rightTop.y - rightBottom.y, 2));
        double height2 = Math.sqrt(Math.pow(leftTop.x - leftBottom.x, 2) + Math.pow(leftTop.y - leftBottom.y, 2));
        double maxHeight = Math.max(height1 * ratio, height2 * ratio);
        int imageHeight = Double.valueOf(maxHeight).intValue();
        Mat resultImage = new Mat(imageHeight, imageWidth, CvType.CV_8UC1);
        Mat source = new Mat(4, 1, CvType.CV_32FC2);
        Mat destination = new Mat(4, 1, CvType.CV_32FC2);
        source.put(0, 0, leftTop.x * ratio, leftTop.y * ratio, rightTop.x * ratio, rightTop.y * ratio, rightBottom.x * ratio,
                rightBottom.y * ratio, leftBottom.x * ratio, leftBottom.y * ratio);
        // Maps top-left, top-right, bottom-right and bottom-left onto the corners of the upright
        // maxWidth × maxHeight rectangle. The order must match source.
        destination.put(0, 0, 0, 0, maxWidth, 0, maxWidth, maxHeight, 0, maxHeight);
        Mat matrix = Imgproc.getPerspectiveTransform(source, destination);
        // The output size comes from the truncated integer sizes, so the fractional part of
        // maxWidth and maxHeight falls just outside the image.
        Imgproc.warpPerspective(image, resultImage, matrix, resultImage.size());
        // 释放内存占用。
        source.release();
        destination.release();
        matrix.release();
        return resultImage;
    }

    /**
     * 解析图像左下角区域中的二维码（逐步提高对比度后重试解析）。
     *
     * @param image 预处理过的图像
     * @return 返回图像中的二维码内容，没找到则返回空字符串。
     */
    private String decodeQr(Mat image) {
        // Crops rows from 75% to 95.3125% of the height and columns from 0 to 12.5% of the width,
        // as a view with exclusive range ends. A 305x400 image gives rows 300 to 381 and columns 0
        // to 38.
        int top = Double.valueOf(image.size().height * 0.75).intValue();
        int bottom = Double.valueOf(image.size().height * 0.953125).intValue();
        int left = Double.valueOf(image.size().width * (1 - 1) * 0.125).intValue();
        int right = Double.valueOf(image.size().width * (1) * 0.125).intValue();
        Mat trimmedImage = new Mat(image, new Range(top, bottom), new Range(left, right));
        Bitmap bitmap;
        Result result = null;
        float resizeRate = 1;
        // 截取后的图像如果找不到二维码，则进一步提高对比度后重试。
        for (int i = 0; i < 5; i ++) {
            Mat dst = new Mat();
            double beta = 0;
            if (i != 0) {
                beta = 20;
            }
            trimmedImage.convertTo(dst, -1, resizeRate, beta);
            resizeRate += 0.1F;
            if (null == dst) {
                return "";
            }
            bitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, bitmap);
            BitmapLuminanceSource bitmapLuminanceSource = new BitmapLuminanceSource(bitmap);
            com.google.zxing.common.HybridBinarizer binarizer = new com.google.zxing.common.HybridBinarizer(bitmapLuminanceSource);
            // MultiFormatReader tries all its supported barcode formats, not only QR. A failed
            // decode of any kind only moves on to the next, stronger contrast.
            MultiFormatReader qrCodeReader = new MultiFormatReader();
            try {
                result = qrCodeReader.decode(new BinaryBitmap(binarizer));
            } catch (NotFoundException e) {
                e.printStackTrace();
                result = null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            // 释放内存
            dst.release();
            bitmap.recycle();
            // Stops at the first successful decode. result is still null after the loop only when
            // all five attempts failed.
            if (null != result) {
                break;
            }
        }
        trimmedImage.release();
        if (null == result) {
            return "";
        }
        return result.getText();
    }

    /**
     * 保存作业图片。
     *
     * @param image 图像数据。
     * @return 返回图片本地路径。
     */
    private String saveImage(Mat image) {
        File file = new File(Config.PIC_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name carries the local time to the second, so saves within the same second
        // share one path.
        String imagePath = Config.PIC_FOLDER + "/" + "DOC-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg";
        Mat result = new Mat(Double.valueOf(image.size().width).intValue(), Double.valueOf(image.size().height).intValue(), CvType.CV_8UC4);
        // Transposing and then flipping around the vertical axis (flip code 1) rotates the image
        // 90° clockwise. That is why result is allocated with width as rows and height as columns.
        Core.flip(image.t(), result, 1);
        // Writes a JPEG at quality 90.
        Imgcodecs.imwrite(imagePath, result, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 90));
        result.release();
        return imagePath;
    }
}
