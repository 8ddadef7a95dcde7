package edu.evbetra.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Camera stand-in for the tests: Robolectric's camera shadow, with a back camera the app is
 * allowed to use, that keeps the camera last opened (for preview frames fed through the shadow)
 * and whose takePicture hands the JPEG callback the picture that the test set, where the plain
 * shadow hands it no bytes. Tests that use it name it in their @Config shadows.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {

    private static Camera opened;
    private static byte[] picture;

    @RealObject
    private Camera camera;

    /** A back camera, turned a quarter as on phones, which the app may use. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The JPEG that the next picture taken gives. */
    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    /** The camera last opened, or null. */
    public static Camera opened() {
        return opened;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** The system makes the surfaces of the screen's SurfaceViews (a camera preview among them). */
    public static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            SurfaceView view = (SurfaceView) root;
            SurfaceHolder made = new ShadowSurfaceView.FakeSurfaceHolder() {
                private final Surface surface = new Surface(new SurfaceTexture(false));

                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(made);
                callback.surfaceChanged(made, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
