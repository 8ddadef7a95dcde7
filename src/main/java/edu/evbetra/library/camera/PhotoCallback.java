/*
 * Camera callback that combines picture and shutter events with a notice of the saved photo's file
 * path.
 */
package edu.evbetra.library.camera;

import android.hardware.Camera;

public interface PhotoCallback extends Camera.PictureCallback, Camera.ShutterCallback {
    void onPhotoSaved(String filePath);
}
