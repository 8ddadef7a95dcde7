package edu.evbetra.library.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * Deletes the file, or every file under the directory. Directories themselves stay, so code
     * that keeps writing into them still finds them.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Deletes the files the app keeps for the logged-in user, in its files and cache directories.
     */
    public static void deleteFiles(Context context) {
        deleteFiles(context, new String[0]);
    }

    /**
     * Same as {@link #deleteFiles(Context)}, but entries of the files and cache directories named
     * in keep are left alone.
     */
    public static void deleteFiles(Context context, String[] keep) {
        List<String> keepNames = Arrays.asList(keep);
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir()}) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (!keepNames.contains(child.getName())) {
                    deleteFile(child);
                }
            }
        }
    }

    /**
     * Uri that other apps (camera, crop) can write to: a FileProvider uri from Android 7 on, a
     * file uri before.
     */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context.getApplicationContext(),
                    ImagePickerProvider.getProviderAuthority(context), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Walks the folder and removes empty files, such as those a camera app leaves behind when
     * the capture is cancelled.
     */
    public static void scanFolder(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scanFolder(child);
            } else if (child.length() == 0) {
                child.delete();
            }
        }
    }
}
