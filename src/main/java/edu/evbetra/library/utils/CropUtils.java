package edu.evbetra.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the system crop screen for a square picture.
 */
public class CropUtils {

    /**
     * Crops the picture at srcPath into destPath. The result arrives in onActivityResult with
     * requestCode.
     */
    public static void startCrop(Activity activity, String srcPath, String destPath, int requestCode) {
        startCrop(activity, FileUtils.getFileUri(activity, srcPath), FileUtils.getFileUri(activity, destPath), requestCode);
    }

    public static void startCrop(Activity activity, Uri source, Uri output, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The crop app reads the source and writes the output, so both uris are granted to it.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;
            activity.grantUriPermission(packageName, source, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.grantUriPermission(packageName, output,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
