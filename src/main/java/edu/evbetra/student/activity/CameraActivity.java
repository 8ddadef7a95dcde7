/*
 * Takes a single photo and hands it back as a selector result. The camera config hides the camera
 * entry. A captured frame is decoded, saved by the base class, and returned as a one-path list
 * under selector_results with RESULT_OK, after which the activity finishes.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.util.ArrayList;

import edu.evbetra.library.camera.BaseCameraActivity;
import edu.evbetra.library.camera.ImageSelectorConfig;

/**
 * 拍照页面
 */
public class CameraActivity extends BaseCameraActivity {
    @Override
    protected ImageSelectorConfig createCameraConfig() {
        ImageSelectorConfig config = ImageSelectorConfig.create(this);
        config.setShowCamera(false);
        return config;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        captured = true;

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        String filePath = saveBitmap(bitmap);
        ArrayList<String> resultPaths = new ArrayList<>();
        resultPaths.add(filePath);

        // The launching intent itself is returned, so any extras it already had go back together
        // with the path.
        Intent data = getIntent();
        data.putStringArrayListExtra("selector_results", resultPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onError(String message) {

    }
}
