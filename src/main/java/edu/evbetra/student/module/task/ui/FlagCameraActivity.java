/*
 * Runs a portrait camera screen for photographing paper pages one at a time. Each JPEG is decoded
 * and scanned on a background thread by DocumentScanner, which reports back through scanHandler. A
 * recognised page is accepted only if its barcode is new and the server paper-number check returns
 * no message; accepted pages go into the pictures list, which the finish button returns.
 * Accelerometer and magnetometer readings feed focusHandler, which schedules a refocus after
 * shaking and enables the shutter only while the phone is held level. The canTakePicture and
 * scanning flags are shared by these paths. The preview is stopped for each capture and resumes
 * only through restartPreview.
 */
package edu.evbetra.student.module.task.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.utils.StatusBarHelper;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CameraLine;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.library.view.TouchInterceptor;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.AppState;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.PictureActivity;
import edu.evbetra.student.module.task.api.input.PagerNumberInput;
import edu.evbetra.student.module.task.api.response.PagerNumberOutput;
import edu.evbetra.student.module.task.entity.Picture;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.BarcodeManager;
import edu.evbetra.student.utils.DocumentScanner;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.FocusImageView;
import edu.evbetra.student.view.dialog.ResultDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Camera, sensor and surface callbacks all land on this activity. TouchInterceptor lets CameraLine
 * pass touches to intercept, which sets the focus point.
 */
public class FlagCameraActivity extends BaseActivity implements Camera.PictureCallback, Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback, TouchInterceptor {
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private SurfaceView surfaceView;
    private View validPicArea;
    private SimpleDraweeView validPic,animationView;
    private TextView validPicCount,finishButton;

    /**
     * Number shown on the thumbnail badge. It is raised for each accepted page and reset to
     * pictures.size() after the viewer returns.
     */
    private int pictureCount;
    /**
     * Pages collected so far. The list comes in through the "pictures" extra and goes back out
     * when finish is tapped; the shutter refuses new shots once it holds 20.
     */
    private List<Picture> pictures;
    /**
     * Holds the barcode of every page in the list so that a duplicate scan can be rejected. It is
     * filled in initViews and on each accepted scan, and emptied per page in onActivityResult.
     */
    private BarcodeManager barcodeManager;
    private DocumentScanner pictureProcessor;
    /**
     * Focus target in surfaceView pixel coordinates. It is written by touch, by shake detection
     * and by onStart, and read when focusHandler handles message 0.
     */
    private Point focusPoint;

    private Button takePicButton;
    /**
     * Previous accelerometer reading. Each new event is compared with it to measure shaking.
     */
    private float lastAccX,lastAccY,lastAccZ;
    /**
     * Latest accelerometer and magnetometer vectors, both passed to getRotationMatrix. They start
     * as zeros until each sensor reports for the first time.
     */
    float[] accelValues = new float[3];
    float[] magnetValues = new float[3];

    /**
     * List size on entry. The back button and onBackPressed ask for confirmation only when pages
     * have been added beyond this count.
     */
    private int initialCount;
    private FocusImageView focusImageView;
    private CameraLine cameraLine;
    private ImageView scanPicView;
    private Animation scanDownAnim,scanUpAnim;
    private TextView takeNotice;
    private SensorManager sensorManager;
    private Sensor accelerometer,magnetometer;
    /**
     * True from startScanAnimation until stopScanAnimation. While it is set, the two scan
     * animations keep alternating, and focusing and the tilt toast are suppressed.
     */
    private boolean scanning;
    /**
     * canTakePicture gates the shutter. It is cleared right after takePicture and set again by
     * restartPreview, by onStart, and by scanHandler for any result other than a recognised page.
     */
    private boolean autoFocusDone, canTakePicture;
    /**
     * Shows a server message from handlePaperNumber for two seconds.
     */
    private ResultDialog messageDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_camera;
    }

    @Override
    protected void initViews() {
        scanning = false;
        pictureProcessor = new DocumentScanner(getApplicationContext(), scanHandler);
        // The extra can be missing, in which case the screen starts with an empty list.
        pictures = (List<Picture>) getIntent().getSerializableExtra("pictures");
        if (pictures == null) pictures = new ArrayList<>();
        initialCount = pictures.size();
        focusPoint = new Point();
        barcodeManager = new BarcodeManager();
        // Registers the barcodes of the incoming pages. Any exception is ignored, so one duplicate
        // or bad entry does not stop the others from loading.
        for (Picture pic : pictures) {
            try {
                barcodeManager.addBarcode(pic.barcode, pic.local);
            } catch (Exception ignored) {}
        }

        //初始化文档扫描动画
        scanDownAnim = AnimationUtils.loadAnimation(this, R.anim.scan_pic_anim);
        // The end of the down animation starts the up animation and the end of the up animation
        // starts the down one, which forms a loop. The loop stops once scanning turns false.
        scanDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(scanning){
                    scanPicView.setBackgroundResource(R.drawable.scan_pic_line_down);
                    scanPicView.startAnimation(scanUpAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scanUpAnim = AnimationUtils.loadAnimation(this, R.anim.scan_pic_up_to_down_anim);
        scanUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(scanning){
                    scanPicView.setBackgroundResource(R.drawable.scan_pic_line_up);
                    scanPicView.startAnimation(scanDownAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // Keeps the screen on while the camera is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarHelper.setTransparent(this);

        takePicButton = (Button)findViewById(R.id.take_pic_button);

        takePicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked against pictures.size(), not pictureCount, so pages removed
                // in the viewer free up room again.
                if (pictures.size() >= 20){
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.paper_upload_limit_msg, 20));
                }else{
                    // 上一张照片处理完之前不能再拍
                    if (canTakePicture && camera != null) {
                        // Only the JPEG callback is given. The shutter and raw callbacks are null,
                        // so onPictureTaken receives the compressed bytes.
                        camera.takePicture(null, null, FlagCameraActivity.this);
                        playShutterSound();
                        // Clearing the flag at once means a second tap cannot call takePicture
                        // while the camera is still busy with the first.
                        canTakePicture = false;
                    }
                }
            }
        });

        validPicArea = findViewById(R.id.valid_pic_area);
        validPic = (SimpleDraweeView) findViewById(R.id.valid_pic);
        animationView = (SimpleDraweeView) findViewById(R.id.animation_view);
        validPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the viewer's items from every page. The position is the last index so the
                // viewer opens on the newest picture; request code 1 comes back in
                // onActivityResult.
                List<PicAndVoiceItem> viewPagerMatchData = new ArrayList<>();
                for (Picture pic : pictures){
                    PicAndVoiceItem pItem = new PicAndVoiceItem("file://" + pic.local);
                    pItem.img = pItem.local;
                    pItem.barcode = pic.barcode;
                    viewPagerMatchData.add(pItem);
                }
                StudentOneQuestionInfo qInfo = new StudentOneQuestionInfo();
                qInfo.position = pictures.size() - 1;
                Intent intent = new Intent(FlagCameraActivity.this, PictureActivity.class);
                intent.putExtra("FORWARD_DATA", (java.io.Serializable) viewPagerMatchData);
                intent.putExtra("TASK_INFO", qInfo);
                intent.putExtra("from","camera");
                startActivityForResult(intent, 1);
            }
        });

        validPicCount = (TextView) findViewById(R.id.valid_pic_count);
        // pictureCount starts at 0, so after this line it equals the number of incoming pages.
        pictureCount += pictures.size();
        refreshViews();

        finishButton = (TextView) findViewById(R.id.finished);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current list is returned with RESULT_OK under the same "pictures" key that
                // initViews reads.
                Bundle bundle = new Bundle();
                bundle.putSerializable("pictures", (java.io.Serializable) pictures);
                setResult(RESULT_OK, new Intent().putExtras(bundle));;
                finish();
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves at once when nothing was added. Otherwise the confirm dialog decides.
                if (pictures.size() > initialCount){
                    showExitConfirm();
                }else{
                    finish();
                }
            }
        });
        findViewById(R.id.light_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1 toggles the flash between torch and off.
                setFlashMode(0);
            }
        });
        takeNotice = (TextView)findViewById(R.id.take_notice);
        focusImageView = (FocusImageView)findViewById(R.id.focusImageView);
        cameraLine = (CameraLine)findViewById(R.id.cl);
        // Touches on the guide overlay are routed to intercept, which focuses where the user
        // tapped.
        cameraLine.setCustomerTouchEvent(this);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        scanPicView = (ImageView)findViewById(R.id.scan_pic_view);
        // The dialog is created and attached only once, even if loadData runs again.
        if(messageDialog==null){
            messageDialog = new ResultDialog();
            messageDialog.attach(this,getSupportFragmentManager());
        }
        // Sets up the surface here; onResume may also reach ensureSurface once the camera
        // permission is confirmed.
        ensureSurface();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 11 comes from checkCameraPermission and code 3 from checkStoragePermission; a
        // storage grant needs no further action.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSurface();
                }
                break;
            case 3:
                break;
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureSurface();
                    // The surface may already exist without a camera, so the camera is opened here.
                    if (camera == null && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                        surfaceCreated(surfaceHolder);
                        restartPreview();
                    }
                }
                break;
        }
    }

    /**
     * The null check keeps initSurface, and so addCallback, to one call per surfaceView.
     */
    public void ensureSurface() {
        if (surfaceView == null) {
            initSurface();
        }
    }

    /**
     * Registering this activity as the holder callback makes surface creation, change and
     * destruction open, start and release the camera.
     */
    public void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens and configures the camera only; the preview is first started from surfaceChanged
        // through restartPreview. If openCamera fails, camera stays null and later camera calls
        // fall into their catch blocks.
        if (openCamera()) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size previewSize = chooseBestPreviewSize();
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            // The view height is set to the longer physical screen side so that the portrait
            // preview spans the full screen. For example, a 1080x2340 display gives a height of
            // 2340.
            Display d = getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            d.getRealSize(realSize);
            int max = Math.max(realSize.y, realSize.x);
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.height = max;
            surfaceView.setLayoutParams(layoutParams);

            // Photos are taken at the largest supported resolution; when the list is empty the
            // camera keeps its default size.
            Camera.Size largestSize = getLargestPictureSize();
            if (largestSize != null) {
                parameters.setPictureSize(largestSize.width, largestSize.height);
            }

            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto mode is what lets the autoFocus calls in focusAt drive focusing.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // The torch is switched on at start whenever the device has a flash; the light button
            // then toggles it.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            // Rotates only the on-screen preview to portrait. The JPEG passed to onPictureTaken is
            // not rotated here.
            camera.setDisplayOrientation(90);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Also the first start of the preview after surfaceCreated has configured the camera.
        restartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview callback is cleared before release, and camera is set to null so
        // setFlashMode and the permission result path can tell that no camera is open.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public List<Camera.Size> getPreviewSizes() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getSupportedPreviewSizes();
    }

    /**
     * Picks the size with the biggest width times height, keeping the first on a tie, and returns
     * null for an empty list. For example, 4000x3000 (12,000,000) beats 4608x2592 (11,943,936).
     */
    public Camera.Size getLargestPictureSize() {
        Camera.Size result = null;
        int resultArea = 0;
        for (Camera.Size size : getPictureSizes()) {
            int newArea = size.width * size.height;
            if (newArea > resultArea) {
                resultArea = newArea;
                result = size;
            }
        }
        return result;
    }

    public List<Camera.Size> getPictureSizes() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getSupportedPictureSizes();
    }

    /**
     * Registered by restartPreview but does nothing with the frames.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Freezes the preview for the whole scan. It resumes only when a later path calls
        // restartPreview.
        camera.stopPreview();
        // The JPEG bytes in data are wrapped as one row, the only buffer shape that imdecode in
        // scan accepts.
        final Mat mat = new Mat(1, data.length, CvType.CV_8UC1);
        mat.put(0, 0, data);
        // Setting scanning here also stops focusHandler from refocusing while the page is
        // processed.
        startScanAnimation();
        // Scanning runs off the main thread. DocumentScanner was built with scanHandler and
        // delivers its result there, and the Mat created above is released here once scan returns.
        new Thread() {
            @Override
            public void run() {
                pictureProcessor.scan(mat);
                mat.release();
            }
        }.start();
    }

    /**
     * Created as a field on the main thread, so results from the scan thread are handled on the
     * main thread. what 1 is a recognised page, with the saved path in obj and "qr_code" and
     * "operator" in the data bundle; what 2 and 3 open RetryScannerActivity with status 0 or 1.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The intent is built for every message but started only for codes 2 and 3.
            Intent intent = new Intent(FlagCameraActivity.this, RetryScannerActivity.class);
            final String url = (String) msg.obj;
            intent.putExtra("url", url);
            switch (msg.what) {
                case 3:
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    break;
                case 1:
                    final Picture pic = new Picture();
                    pic.barcode = msg.getData().getString("qr_code");
                    pic.cormode = msg.getData().getInt("operator");
                    // For a duplicate, the dialog's confirm button restarts the preview, and the
                    // page is not added.
                    if (barcodeManager.containsBarcode(pic.barcode)) {
                        showRepeatDialog();
                    } else {
                        pic.local = url;
                        // A single task id from the page is checked on the server; the runnable
                        // below runs only if handlePaperNumber accepts the response.
                        ArrayList<Integer> taskIdList = new ArrayList<>();
                        taskIdList.add(pic.getTaskId());
                        PagerNumberInput input = new PagerNumberInput(taskIdList);
                        checkPaperNumber(input, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // addBarcode throws if the barcode is already present, so the
                                    // check is repeated after the network round trip before the
                                    // page is added.
                                    barcodeManager.addBarcode(pic.barcode, pic.local);
                                    pictures.add(pic);
                                    pictureCount ++;
                                    // Once its animation ends, showCapturedPicture restarts the
                                    // preview, which re-enables the shutter.
                                    showCapturedPicture(Uri.parse("file:///" + url));
                                } catch (BarcodeManager.BarcodeAlreadyExistException ignored) {
                                    showRepeatDialog();
                                }
                            }
                        }, false);
                    }
                    break;
                case 2:
                    intent.putExtra("status", 0);
                    startActivity(intent);
                    break;
            }
            // Runs for every result. After a recognised page the shutter stays disabled until
            // restartPreview runs, because the preview is stopped while the request is pending.
            stopScanAnimation();
            canTakePicture = msg.what != 1;
        }
    };

    /**
     * Message 0 focuses at focusPoint unless a scan is running. Message 1 means the phone is level
     * and enables the shutter. Message 2 means it is tilted and disables the shutter.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    try {
                        // Exceptions are ignored, for example when no camera is open yet.
                        if (!scanning){
                            focusAt(focusPoint);
                        }
                    }catch (Exception ignored) {}
                    break;
                case 1:
                    takePicButton.setBackgroundResource(R.drawable.take_pic_button);
                    takePicButton.setEnabled(true);
                    break;
                case 2:
                    if(canTakePicture&&!scanning){
                        // The tilt warning shows only when a shot would otherwise be possible,
                        // placed from the top at the overlay height minus 120; the hint text is
                        // hidden as well.
                        ToastUtils.showToastAt(getApplicationContext(), R.string.phone_xiele, Gravity.TOP, 0, cameraLine.getHeight()-120);
                        takeNotice.setVisibility(View.GONE);
                    }
                    takePicButton.setBackgroundResource(R.drawable.untake_pic_button);
                    takePicButton.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * A value of 1 forces the torch on. Any other value turns off into torch and every other
     * current mode into off. For example, "torch" becomes "off" and "off" becomes "torch".
     */
    private void setFlashMode(int flashMode){
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = parameters.getFlashMode();
            if(flashMode == 1){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }else{
                parameters.setFlashMode(mode.equals(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        }
    }

    private void focusAt(Point point){
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<>();
            // The point is mapped from view pixels to the -1000..1000 camera space, which is
            // turned 90 degrees from the portrait preview. A square of 600 units per side is
            // centred there and clamped to -1000..1000, the range Camera.Area accepts. The
            // weight is 100.
            int centerX = point.y * 2000 / Math.max(1, surfaceView.getMeasuredHeight()) - 1000;
            int centerY = 1000 - point.x * 2000 / Math.max(1, surfaceView.getMeasuredWidth());
            int left = centerX - 300;
            int top = centerY - 300;
            int right = centerX + 300;
            int bottom = centerY + 300;
            if (left < -1000) left = -1000;
            if (top < -1000) top = -1000;
            if (right > 1000) right = 1000;
            if (bottom > 1000) bottom = 1000;
            areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
            parameters.setFocusAreas(areas);
            try {
                camera.setParameters(parameters);
            } catch (Exception ignored) {}
        }
        // The indicator starts first. cancelAutoFocus drops any focus still in progress before a
        // new one begins, and Error is caught as well as Exception.
        try {
            focusImageView.startFocus(point);
            camera.cancelAutoFocus();
            camera.autoFocus(autoFocusCallback);// 自动对焦
        } catch (Exception|Error ignored) {}
    }

    /**
     * Reports the focus outcome to the on-screen indicator, as success or failure.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusDone = true;
            if (success) {
                focusImageView.onFocusSuccess();
            } else {
                //聚焦失败
                focusImageView.onFocusFail();
            }
        }
    };

    /**
     * Camera.open throws RuntimeException when the camera cannot be opened, for example if
     * permission is missing or the camera is in use. The user then sees a toast and surfaceCreated
     * skips configuration.
     */
    private boolean openCamera() {
        try {
            camera = Camera.open(findCameraId());
            return true;
        } catch (RuntimeException e) {
            System.err.println(e);
            ToastUtils.showToast(getApplicationContext(), R.string.camera_forbidden);
            return false;
        }
    }

    /**
     * The loop stops at the first back-facing camera. If there is none, cameraId is left as the
     * last index checked; with zero cameras it stays -1.
     */
    private int findCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for(int i = 0; i < numberOfCameras; i++){
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cameraId = i;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
        }
        return cameraId;
    }

    /**
     * Two animations run together. animationView shrinks to 30% between 100 and 300 ms, then
     * slides down by the surface height plus 100 between 300 and 500 ms, sharing one accelerate
     * interpolator. Meanwhile validPic grows from 50% to full size between 400 and 700 ms.
     */
    private void showCapturedPicture(final Uri uri) {
        animationView.setVisibility(View.VISIBLE);
        animationView.setImageURI(uri);

        Animation scaleA = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
        scaleA.setFillAfter(true);
        scaleA.setStartOffset(100);
        scaleA.setDuration(200);

        Animation translateA = new TranslateAnimation(0.0f, 0.0f, 0.0f, surfaceView.getMeasuredHeight() + 100);
        translateA.setDuration(200);
        translateA.setStartOffset(300);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleA);
        set.addAnimation(translateA);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only at the end of the fly-out are the badge and thumbnail updated. The preview
                // then resumes, which re-enables the shutter after an accepted page.
                animationView.clearAnimation();
                animationView.setVisibility(View.GONE);
                validPicArea.setVisibility(View.VISIBLE);
                validPicCount.setText(String.valueOf(pictureCount));
                validPic.setImageURI(uri);
                restartPreview();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationView.startAnimation(set);

        ScaleAnimation sa = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(300);
        sa.setStartOffset(400);
        sa.setFillAfter(false);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                validPic.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        validPic.startAnimation(sa);
    }

    /**
     * On success the response goes to handlePaperNumber. On a network error the preview restarts
     * and the page is not added.
     */
    private void checkPaperNumber(PagerNumberInput input, Runnable task, boolean checkBarcode) {
        Map<String, String> map = input.toMap();
        ApiProvider.getTaskApi().getPaperNum(map).subscribe(ResponseObserver.subscribeWithError((PagerNumberOutput response) -> {
            handlePaperNumber(response, task, checkBarcode);
        }, error -> {
            restartPreview();
        }));
    }

    private void handlePaperNumber(PagerNumberOutput response, Runnable task, boolean checkBarcode) {
        // If any entry carries a message, the message is shown for two seconds, the preview
        // restarts and the picture is dropped. When data is empty, the preview restarts and the
        // picture is not added either.
        if (!AppUtils.isEmpty(response.data)) {
            for(PagerNumberOutput.Data data : response.data) {
                if (!TextUtils.isEmpty(data.msg)) {
                    messageDialog.showMessage(data.msg);
                    // Posted as a Runnable, not a Message, so handleMessage is not run for it.
                    scanHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageDialog.dismiss();
                            restartPreview();
                        }
                    }, 2000);
                    return;
                }
            }
            // Reached only when data is non-empty and no entry carries a message.
            task.run();
        } else {
            restartPreview();
        }
    }

    /**
     * Each step is guarded, so with no camera open nothing happens. canTakePicture becomes true
     * only after the preview has actually started and the callback is registered.
     */
    private void restartPreview() {
        try {
            camera.stopPreview();
        } catch (Exception ignored) {}
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.setPreviewCallback(this);
            canTakePicture = true;
        } catch (Exception ignored) {}
    }

    /**
     * Picks the preview size whose width/height ratio is closest to 1.4142857, among sizes whose
     * height plus 120 is at least the shorter screen side. On a 1080-wide screen, 1440x1080 (diff
     * 0.081) beats 1920x1080 (diff 0.364), and 640x480 is skipped because 600 < 1080. Returns null
     * if no size qualifies.
     */
    private Camera.Size chooseBestPreviewSize() {
        Camera.Size bestSize = null;
        float bestRatio = 10f, ideal = 1.4142857f;
        for(Camera.Size size : getPreviewSizes()) {
            float ratio = 1f * size.width / size.height;
            float diff = Math.abs(ratio - ideal);
            if(diff < bestRatio && size.height + 120 >= Math.min(AppState.screenWidth, AppState.screenHeight)) {
                bestRatio = diff;
                bestSize = size;
            }
        }
        return bestSize;
    }

    /**
     * The dialog is the screen width minus 200 pixels wide. The preview stays stopped until
     * confirm is tapped.
     */
    private void showRepeatDialog(){
        int width = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_no_repeat, null);
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(v,new ViewGroup.LayoutParams(width-200,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartPreview();
            }
        });
        dialog.show();
    }

    /**
     * Shows the newest page as the thumbnail. The count text is written only when pictureCount is
     * above 0, so a count of zero leaves the old text in place.
     */
    private void refreshViews() {
        validPicArea.setVisibility(pictures.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (pictures.size()>0){
            Picture pic = pictures.get(pictures.size() - 1);
            validPic.setImageURI(Uri.parse("file://" + pic.local));
        }
        if(pictureCount>0){
            validPicCount.setText(""+pictureCount);
        }
    }

    /**
     * Shake detection compares each axis with the previous reading, using 0.5 for X and Y and 0.4
     * for Z. For example, going from (0.1, 9.7, 0.3) to (0.2, 9.6, 0.9) gives deltaZ 0.6, so a
     * refocus is scheduled.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor == null)return;
        switch (event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
                if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float deltaX = Math.abs(event.values[0] - lastAccX);
                    float deltaY = Math.abs(event.values[1] - lastAccY);
                    float deltaZ = Math.abs(event.values[2] - lastAccZ);
                    lastAccX = event.values[0];
                    lastAccY = event.values[1];
                    lastAccZ = event.values[2];
                    if (deltaX > 0.5 || deltaY > 0.5|| deltaZ>0.4f) {
                        focusPoint.x = surfaceView.getMeasuredWidth()/2;
                        focusPoint.y = surfaceView.getMeasuredHeight()/2;
                        // 如果手机发生了晃动
                        focusHandler.removeMessages(0);
                        focusHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    accelValues = event.values;
                }else{
                    magnetValues = event.values;
                }
                // 判断手机是否倾斜
                float[] values = new float[3];
                //第1个元素用于存放手机围绕Z轴运动的方位角，
                //第2个元素存放手机围绕X轴运动时的倾斜角度，
                //第3个元素存放手机围绕Y轴运动时的倾斜角度。
                float[] R = new float[9];
                SensorManager.getRotationMatrix(R,null,accelValues,magnetValues);
                SensorManager.getOrientation(R, values);
                // Uses pitch values[1] and roll values[2] in radians, taking the larger absolute
                // value. For example, a pitch of -0.2 rad is about 11.5 degrees, which is over 10,
                // so message 2 disables the shutter. A message is sent on every event from either
                // sensor.
                if(Math.toDegrees(Math.max(Math.abs(values[1]), Math.abs(values[2]))) > 10){
                    focusHandler.sendEmptyMessage(2);
                }else{
                    focusHandler.sendEmptyMessage(1);
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Both sensors are registered at the normal rate, and a focus at the view centre is scheduled
     * one second later. Before layout the measured size can be 0, which gives the point (0, 0).
     */
    @Override
    protected void onStart() {
        super.onStart();
        canTakePicture = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        focusPoint = new Point(surfaceView.getMeasuredWidth()/2, surfaceView.getMeasuredHeight()/2);
        focusHandler.removeMessages(0);
        focusHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering stops sensor events, and with them the focus and tilt messages, while the
        // screen is hidden.
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this,magnetometer);
    }

    private void checkCameraPermission() {
        // check whether has the permission of access camera. if not, request it
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 is handled in onRequestPermissionsResult, which opens the camera
            // once access is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
        } else {
            ensureSurface();
        }
    }

    private void checkStoragePermission(){
        // check whether has the write external storage permission. if not, request it
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Code 3 needs no follow-up in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked on every resume. Once the camera permission is granted, the
        // surface is set up through ensureSurface.
        checkCameraPermission();
        checkStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK is treated as a viewer result. "save_pic" lists the
        // pages the user kept, and each page whose barcode is not listed is removed from both the
        // list and barcodeManager.
        if (resultCode == RESULT_OK) {
            List<PicAndVoiceItem> retPictures = (List<PicAndVoiceItem>)data.getSerializableExtra("save_pic");
            if (retPictures != null){
                for (int i=0; i<pictures.size(); i++){
                    Picture pic = pictures.get(i);
                    boolean find = false;
                    for (PicAndVoiceItem pItem : retPictures){
                        if (pic.barcode.equals(pItem.barcode)){
                            find = true;
                            break;
                        }
                    }
                    if (!find){
                        barcodeManager.removeBarcode(pic);
                        pictures.remove(i);
                        // Stepping i back keeps the next page from being skipped after a removal.
                        // For example, with [A, B, C] and kept [A, C], B is removed at i=1, i
                        // drops to 0 and then rises to 1, so C is checked.
                        --i;
                    }
                }
                pictureCount = pictures.size();
                refreshViews();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirming finishes without calling setResult, so the caller receives RESULT_CANCELED and
     * none of the new pages.
     */
    private void showExitConfirm(){
        new CommonDialog.Builder(this)
                .setMessage(R.string.cancel_pic_no_save)
                .setCancelButton(getString(R.string.pickerview_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setConfirmButton(R.string.pickerview_submit,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as the on-screen back button.
        if (pictures.size() > initialCount){
            showExitConfirm();
        }else{
            super.onBackPressed();
        }

    }

    private void startScanAnimation(){
        scanning = true;
        scanPicView.setVisibility(View.VISIBLE);
        scanPicView.startAnimation(scanDownAnim);
    }

    /**
     * scanning is cleared before the cancels, so the onAnimationEnd callbacks they may trigger do
     * not start the other animation again.
     */
    private void stopScanAnimation(){
        scanning = false;
        scanDownAnim.cancel();
        scanUpAnim.cancel();
        scanPicView.clearAnimation();
        scanPicView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner and the cached shutter player when the activity is destroyed.
        pictureProcessor.release();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
        super.onDestroy();
    }

    private MediaPlayer shutterSound = null;
    /**
     * Plays only when the notification stream volume is not zero. The MediaPlayer is created once
     * and reused; MediaPlayer.create returns null on failure, hence the second check.
     */
    private void playShutterSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if(shutterSound == null){
                shutterSound = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if(shutterSound !=null){
                shutterSound.start();
            }
        }
    }

    @Override
    public boolean intercept(MotionEvent event) {
        // Stores the tap in overlay coordinates and debounces the focus by one second like shaking
        // does; true is returned for every event.
        focusPoint.x = (int) event.getX();
        focusPoint.y = (int) event.getY();
        focusHandler.removeMessages(0);
        focusHandler.sendEmptyMessageDelayed(0, 1000);
        return true;
    }
}
