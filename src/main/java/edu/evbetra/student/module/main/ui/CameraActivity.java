/*
 * Takes one photo and returns it to the caller. The captured bytes are decoded and saved through
 * the inherited saveBitmap, and the saved path goes back as a one-element list under
 * selector_results with RESULT_OK before the activity finishes.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import edu.evbetra.library.camera.BaseCameraActivity;
import edu.evbetra.library.camera.PhotoFileManager;

import java.util.ArrayList;

public class CameraActivity extends BaseCameraActivity {

    @Override
    protected PhotoFileManager createFileManager() {
        PhotoFileManager manager = PhotoFileManager.getInstance(this);
        manager.setCacheEnabled(false);
        return manager;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        captureEnabled = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        String file = saveBitmap(bitmap);
        ArrayList<String> images = new ArrayList<>();
        images.add(file);
        // The launching intent is reused as the result, so any extras the caller passed in come
        // back alongside selector_results.
        Intent intent = getIntent();
        intent.putStringArrayListExtra("selector_results", images);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoSaved(String file) {

    }
}
