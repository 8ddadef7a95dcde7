/*
 * Downloads an update APK over HTTP on a background AsyncTask, shows the byte count in a
 * horizontal progress dialog, then hands the file to the system installer. downloadApk starts the
 * task. onPreExecute builds the dialog on the UI thread, doInBackground streams the file to
 * app-specific external storage, and onProgressUpdate and onPostExecute update and close the
 * dialog. The file is kept only if its package name and full signer set match the running app;
 * otherwise it is deleted and a failure toast is shown.
 */
package edu.evbetra.library.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import edu.evbetra.library.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class ApkUpdater {

    /**
     * The two arguments become params[0] and params[1] of the task. Call this from the UI thread,
     * with a context that can show a dialog.
     */
    public static void downloadApk(Context context, String url, String savedFileName) {
        new ApkDownloadTask(context).execute(url, savedFileName);
    }

    private static void installApk(Context context, File apkFile) {
        Uri uri = getApkUri(context, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Read permission lets the installer open the content URI used on API 24 and above.
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean matchesInstalledSigner(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be parsed, one with no signatures, and one whose
            // package name differs from the running app.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Signers are compared as sets, so their order does not matter but every certificate
            // must appear on both sides. Any exception counts as a mismatch.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private static Uri getApkUri(Context context, File apkFile) {
        if (context == null || apkFile == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24, file URIs cannot be passed to other apps. A FileProvider with the
            // authority packageName + .provider must therefore be declared, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        return uri;
    }

    static class ApkDownloadTask extends AsyncTask<String, Integer, File> {
        private Context context;
        /**
         * Created in onPreExecute, so it is non-null in every later callback.
         */
        private ProgressDialog progressDialog;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        private File saveFromUrl(String url, String filePath) throws Exception {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(5000);
            // The length goes out with each progress value, so onDownloadProgress can set the
            // dialog maximum before any bytes arrive.
            int length = urlConnection.getContentLength();
            publishProgress(0, length);
            InputStream in = urlConnection.getInputStream();
            FileOutputStream out = null;
            try {
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                out = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(in);
                byte[] buffer = new byte[1024];
                int count = -1;
                int progress = 0;
                // Each chunk is written as soon as it is read, and the running total is published.
                // For example, reads of 1024, 1024 and 952 bytes post progress 1024, 2048 and
                // 3000.
                while ((count = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progress += count;
                    publishProgress(progress, length);
                }
                return file;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    in.close();
                    urlConnection.disconnect();
                }
            }
        }

        protected File downloadApkFile(String... params) {
            String url = params[0];
            String fileName = params[1];
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());//判断sd卡是否存在
            try {
                if (sdCardExist && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
                    // A name lacking .apk gets it appended, so update becomes update.apk in
                    // exampledownload under the app's external Downloads directory.
                    String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/exampledownload/" + fileName + (fileName.endsWith(".apk") ? "" : ".apk");
                    File file = saveFromUrl(url, filePath);
                    // A file is returned only after it passes the signer check; a mismatched file
                    // is deleted. Null is returned for a mismatch, for missing storage, for an
                    // empty URL or name, and for any exception.
                    if (matchesInstalledSigner(context, file)) {
                        return file;
                    }
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDownloadFinished(File file) {
            super.onPostExecute(file);
            // Null covers every kind of failure, so this one toast reports both download errors
            // and rejected files.
            progressDialog.dismiss();
            if (file != null) {
                installApk(context, file);
            } else {
                ToastUtils.showToast(context, R.string.download_apk_fail);
            }
        }

        protected void onDownloadProgress(Integer... values) {
            super.onProgressUpdate(values);
            // saveFromUrl always publishes two values, so the maximum follows the content length
            // the server reported.
            if (values.length > 1) {
                progressDialog.setMax(values[1]);
            }
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected File doInBackground(String... params) {
            return downloadApkFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onDownloadFinished(file);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.app_update_progress_message));
            progressDialog.setTitle(context.getString(R.string.app_update_progress_title));
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDownloadProgress(values);
        }
    }
}
