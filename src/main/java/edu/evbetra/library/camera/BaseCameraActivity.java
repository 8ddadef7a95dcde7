/*
 * Base camera screen: opens the back camera on resume and frees it on pause or back, showing it in
 * a CameraView, and offers three actions: take a picture, pick one from the gallery, or leave.
 * onCreate must build the file manager before initViews, which reads it to show or hide a view. A
 * shot arrives back here as the PhotoCallback, whose onPictureTaken does nothing in this class. A
 * gallery pick is turned into a file path and passed to onPhotoSaved. saveBitmap writes bitmaps to
 * temp paths of the file manager's storage, which onDestroy clears when caching is on.
 */
package edu.evbetra.library.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.R;
import edu.evbetra.library.utils.StatusBarHelper;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CameraView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机拍照页面
 */
public abstract class BaseCameraActivity extends Activity implements PhotoCallback {

    protected Camera camera;
    protected PhotoFileManager fileManager;
    /**
     * Cleared by onShutter so a second tap cannot start another capture; nothing in this class
     * sets it back to true.
     */
    protected boolean captureEnabled = true;
    protected int cameraCount;

    private CameraView preview;
    private ImageView shutterButton,selectButton;
    private TextView cancelButton;
    private int pickRequestCode = 1;

    /**
     * Walks the sizes from last to first and takes the first whose width reaches the screen width.
     * For a 1080 px screen and sizes 4000, 1920, 1280, 640 in that order it checks 640, then takes
     * 1280. With no wide enough size it falls back to the first entry.
     */
    private Camera.Size pickPictureSize(Context context, List<Camera.Size> sizes) {
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        Camera.Size result = null;
        for (int i=sizes.size()-1; i>=0; i--) {
            Camera.Size s=sizes.get(i);
            if((s.width-deviceWidth)>=0) {
                result=s;
                break;
            }
        }
        if(result==null) {
            result=sizes.get(0);
        }
        return result;
    }

    /**
     * Any exception from Camera.open becomes null, which initCamera treats as a failure to open.
     */
    private Camera openCamera(int cameraIndex) {
        Camera targetCamera = null;
        try {
            targetCamera = Camera.open(cameraIndex);
        } catch (Exception e) {
            targetCamera = null;
        }

        return targetCamera;
    }

    private void initCamera() {
        camera = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            // The toast uses the application context because the activity is already finishing.
            finish();
            Toast.makeText(getApplicationContext(), getString(R.string.open_camera_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        Camera.Size size = pickPictureSize(getApplicationContext(), parameters.getSupportedPictureSizes());
        parameters.setPictureSize(size.width,size.height);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(0);
        preview.setCamera(camera);
        preview.setVisibility(View.VISIBLE);
        // Focuses once, three seconds after opening. The camera may have been released by then,
        // hence the null check, and a failed focus is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    try {
                        camera.autoFocus(null);
                    } catch (Exception e) {

                    }
                }
            }
        },3000);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // The preview is detached before the camera is dropped; initCamera makes it visible
            // again when a camera is opened.
            preview.setCamera(null);
            camera = null;
            preview.setVisibility(View.GONE);
        }
    }

    protected PhotoFileManager createFileManager() {
        return PhotoFileManager.getInstance(this);
    }

    /**
     * Returns the absolute path of the written file, or null if opening or writing it failed. The
     * bitmap is recycled in every case, so callers must not use it afterwards.
     */
    protected String saveBitmap(Bitmap bitmap) {
        String path = null;
        File file = new File(fileManager.getStorage().createTempPath());
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(fileManager.getCompressFormat(), fileManager.getQuality(),
                    outputStream);
            outputStream.flush();
            outputStream.close();
            path = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return path;
    }

    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    protected void initViews() {
        shutterButton = (ImageView) findViewById(R.id.id_iv_shutter);
        preview = (CameraView) findViewById(R.id.camera_preview);
        selectButton = (ImageView) findViewById(R.id.photo_select);
        cancelButton = (TextView) findViewById(R.id.cancel_camera);

        findViewById(R.id.cl).setVisibility(fileManager.isEnabled() ? View.VISIBLE : View.GONE);

        cameraCount = Camera.getNumberOfCameras();
        // Returns before any click listener is set, so a device without cameras only leaves.
        if (cameraCount < 1) {
            finish();
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
            return;
        }
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShutter();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a gallery pick that returned data is handled here; any other result, such as a
        // cancelled pick, reopens the camera if it is closed. This runs before onResume, which
        // then finds the camera open.
        if (pickRequestCode == requestCode &&
                data != null) {
            Uri uri = data.getData();
            String path;
            // A content uri is resolved through its DATA column; a uri without authority is taken
            // as a plain file path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // A missing cursor, an empty result or no DATA column shows a toast and never
                // reaches onPhotoSaved.
                if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                    if (null != cursor) {
                        cursor.close();
                    }
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.no_picture));
                    return;
                }
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }else{
                path = uri.getPath();
            }
            onPhotoSaved(path);
        } else if (camera == null){
            initCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // Frees the camera before the activity starts leaving.
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileManager = createFileManager();
        setContentView(getLayoutId());
        StatusBarHelper.setTransparent(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (fileManager.isCacheEnabled()) {
            fileManager.getStorage().clearTemp();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }

    @Override
    public void onShutter() {
        if (camera != null && captureEnabled) {
            captureEnabled = false;
            // No shutter or raw callbacks; the JPEG data comes back to this activity's
            // onPictureTaken.
            camera.takePicture(null, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when onActivityResult has just opened the camera.
        if (camera == null){
            initCamera();
        }
    }
}
