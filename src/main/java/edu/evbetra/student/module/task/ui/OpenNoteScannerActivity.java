/*
 * Runs the camera preview, turns each frame into a grayscale OpenCV Mat and hands it to
 * DocumentScanHandler on its own thread. The public methods let that handler read and set the
 * capture flags, redraw the HUD and save pages. A picture is taken only through requestPicture.
 * The flags are volatile because several threads touch them, while results changes only on the UI
 * thread.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.Config;
import edu.evbetra.student.module.task.entity.OpenNoteMessage;
import edu.evbetra.student.module.task.entity.PreviewFrame;
import edu.evbetra.student.module.task.entity.ScannedDocument;
import edu.evbetra.student.utils.DocumentScanHandler;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.view.HUDCanvasView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 多页试卷扫描。预览帧交给 DocumentScanHandler 找试卷四角并画出轮廓；点扫描后，四角连续识别到时
 * 自动拍照，裁剪后的图片存到 Config.PIC_FOLDER。点完成返回 "selector_results"（图片路径）和
 * "status"：每页都找到四角为 1，有一页没找到（存的是原图）为 0。
 */
public class OpenNoteScannerActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.PictureCallback {

    private SurfaceView surfaceView;
    private HUDCanvasView hud;
    private View processingView;
    private TextView countView;
    private Camera camera;
    private Camera.Size previewSize;
    private HandlerThread scanThread;
    private DocumentScanHandler scanHandler;
    private final ArrayList<String> results = new ArrayList<>();
    /**
     * Starts at 1, and saveDocument sets it to 0 once a page is saved without found corners.
     * Nothing resets it, so one such page makes the whole result 0.
     */
    private volatile int status = 1;
    /**
     * 点了扫描，等识别到试卷后拍照
     */
    private volatile boolean waitingForDocument;
    /**
     * Set by requestPicture until setTakingPicture clears it, or until the no-camera branch does.
     * While it is set, onPreviewFrame drops frames and isReadyForCapture is false.
     */
    private volatile boolean takingPicture;
    private volatile boolean documentDetected;
    /**
     * The last frame sent to the scan thread, and its message. They are kept so requestPicture can
     * withdraw that frame if it is still queued.
     */
    private Mat queuedGray;
    private OpenNoteMessage queuedMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_note_scanner;
    }

    @Override
    protected void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.scanner_surface);
        hud = (HUDCanvasView) findViewById(R.id.scanner_hud);
        processingView = findViewById(R.id.scanner_processing);
        countView = (TextView) findViewById(R.id.scanner_count);
        countView.setText(getString(R.string.scan_count, 0));
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.scanner_shutter).setOnClickListener(v -> waitingForDocument = true);
        findViewById(R.id.scanner_finish).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putStringArrayListExtra("selector_results", results);
            data.putExtra("status", status);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void loadData() {
        scanThread = new HandlerThread("OpenNoteScanner");
        scanThread.start();
        scanHandler = new DocumentScanHandler(scanThread.getLooper(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 模版在扫描线程上释放，排在还没处理的帧后面
        scanHandler.post(() -> scanHandler.releaseTemplates());
        // quitSafely lets messages already due, including the posted release, run before the
        // looper stops.
        scanThread.quitSafely();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Rotates only the on-screen preview for portrait. Frame and picture bytes stay
            // landscape, which is why saveDocument rotates.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            previewSize = parameters.getPreviewSize();
        } catch (Exception e) {
            LogUtils.logException(e);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            // The callback is set again on every surface change and the preview restarted, so
            // frames resume after a size change.
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            // Clearing the callback before release means no frame arrives for a released camera.
            // Nulling camera makes requestPicture take its no-camera branch.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 拍照处理中或上一帧还在排队时丢掉这一帧
        if (takingPicture || scanHandler == null || scanHandler.hasMessages(1)) {
            return;
        }
        // NV21 holds a full luma plane plus half as many chroma bytes. A 640×480 preview is 720
        // rows of 640 bytes, and the gray result is 480×640.
        Mat yuv = new Mat(previewSize.height * 3 / 2, previewSize.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat gray = new Mat();
        Imgproc.cvtColor(yuv, gray, Imgproc.COLOR_YUV2GRAY_NV21);
        yuv.release();
        // 没点扫描时只识别不拍照
        PreviewFrame frame = new PreviewFrame(gray, false, !waitingForDocument);
        queuedGray = gray;
        queuedMessage = new OpenNoteMessage("previewFrame", frame);
        scanHandler.sendMessage(scanHandler.obtainMessage(1, queuedMessage));
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The picture bytes are an encoded image, so they go in as one row of raw bytes rather
        // than as pixel rows.
        Mat picture = new Mat(1, data.length, CvType.CV_8UC1);
        picture.put(0, 0, data);
        scanHandler.sendMessage(scanHandler.obtainMessage(2, new OpenNoteMessage("pictureTaken", picture)));
        // The preview stops after a picture is taken, so it is restarted here with the callback.
        // Frames stay dropped until takingPicture is cleared.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public HUDCanvasView getHUD() {
        return hud;
    }

    public void invalidateHUD() {
        runOnUiThread(() -> hud.invalidate());
    }

    public void setDocumentDetected(boolean detected) {
        documentDetected = detected;
    }

    public boolean isReadyForCapture() {
        // All three must hold: corners last reported through setDocumentDetected, shutter armed,
        // and no picture under way.
        return documentDetected && waitingForDocument && !takingPicture;
    }

    public void requestPicture() {
        takingPicture = true;
        waitingForDocument = false;
        runOnUiThread(() -> {
            // 丢掉还没处理的预览帧，拍照前的轮廓保持不变
            final Mat pendingGray = queuedGray;
            final OpenNoteMessage pendingMessage = queuedMessage;
            // Runs ahead of everything queued, so the pending frame is removed before the scan
            // thread takes it, and its Mat is released because no handler will see it. If the
            // frame was already taken, its Mat is left alone.
            scanHandler.postAtFrontOfQueue(() -> {
                if (pendingMessage != null && scanHandler.hasMessages(1, pendingMessage)) {
                    scanHandler.removeMessages(1, pendingMessage);
                    pendingGray.release();
                }
            });
            if (camera != null) {
                camera.takePicture(null, null, this);
            } else {
                // No camera means no picture callback, so the flag is cleared here, or frames
                // would stay dropped.
                takingPicture = false;
            }
        });
    }

    public void setTakingPicture(boolean takingPicture) {
        this.takingPicture = takingPicture;
    }

    public void showProcessing() {
        runOnUiThread(() -> processingView.setVisibility(View.VISIBLE));
    }

    public void hideProcessing() {
        runOnUiThread(() -> processingView.setVisibility(View.GONE));
    }

    /**
     * 在扫描线程上调用。相机照片是横的，转正后保存；没找到四角时保存原图。
     */
    public void saveDocument(ScannedDocument doc) {
        Mat image = doc.getProcessed();
        if (image == null) {
            image = doc.original;
            status = 0;
        }
        File folder = new File(Config.PIC_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final String path = Config.PIC_FOLDER + "/DOC-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".jpg";
        Mat rotated = new Mat();
        // Turns the landscape camera image upright: a 640×480 image becomes 480×640.
        Core.rotate(image, rotated, Core.ROTATE_90_CLOCKWISE);
        Imgcodecs.imwrite(path, rotated);
        rotated.release();
        runOnUiThread(() -> {
            results.add(path);
            countView.setText(getString(R.string.scan_count, results.size()));
        });
    }
}
