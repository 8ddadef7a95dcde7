/*
 * Lazily creates one process-wide holder of photo-saving settings and a Storage. The defaults are:
 * disabled, JPEG at quality 50, and cache on. The Storage hands out temporary file paths in a
 * "camera" folder under the app's files directory. getInstance uses its Context only on the call
 * that creates the manager, and later calls ignore it. Only the cache flag has a setter.
 */
package edu.evbetra.library.camera;

import android.content.Context;
import android.graphics.Bitmap;

import edu.evbetra.library.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class PhotoFileManager {
    public interface Storage {
        /**
         * 创建临时文件存储路径
         */
        String createTempPath();

        /**
         * 清除缓存路径
         */
        void clearTemp();
    }

    private static class FileStorage implements Storage {
        private File directory;

        public FileStorage(String rootPath) {
            // The folder is created here, so createTempPath can place files in it.
            directory = new File(rootPath + File.separator + "camera");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }

        @Override
        public String createTempPath() {
            String path;
            try {
                // The name is the current milliseconds plus "_", and createTempFile adds a unique
                // part before ".jpg", so two calls in the same millisecond still get different
                // files. On an IOException the method returns an empty string.
                File file = File.createTempFile(System.currentTimeMillis() + "_", ".jpg", directory);
                path = file.getAbsolutePath();
            } catch (IOException e) {
                path = "";
                e.printStackTrace();
            }
            return path;
        }

        @Override
        public void clearTemp() {
            FileUtils.deleteFile(directory);
        }
    }

    private boolean enabled;
    private boolean cacheEnabled;
    private Bitmap.CompressFormat compressFormat;
    private int quality;
    private Storage storage;

    public static PhotoFileManager getInstance(Context context) {
        // Double-checked locking. The manager is fully set up in a local variable before it is
        // assigned to the volatile field, so no thread can see a half-configured instance.
        if (instance == null) {
            synchronized (PhotoFileManager.class) {
                if (instance == null) {
                    PhotoFileManager manager = new PhotoFileManager();
                    manager.enabled = false;
                    manager.compressFormat = Bitmap.CompressFormat.JPEG;
                    manager.quality = 50;
                    manager.cacheEnabled = true;
                    manager.storage = new FileStorage(context.getFilesDir().getAbsolutePath());
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public static volatile PhotoFileManager instance;
}
