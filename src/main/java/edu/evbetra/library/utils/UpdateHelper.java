/*
 * Decides when to offer an app update and shows either an optional or a forced update dialog,
 * leaving the download to ApkUpdater. checkUpdate first re-shows a forced update that was saved
 * earlier, while the installed version still differs from it. Otherwise, if an hour has passed
 * since the stored check time, it waits five seconds and subscribes to the caller's status
 * observable; a reply with code 0 and a URL shows a dialog. Preferences carry state between runs:
 * the last check time, and the version, URL and description of a deferred forced update.
 * DownloadCompleteReceiver installs a DownloadManager download once its signer matches.
 */
package edu.evbetra.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import edu.evbetra.library.Constants;
import edu.evbetra.library.model.StatusCode;
import edu.evbetra.library.view.OptionalUpdateDialog;
import edu.evbetra.library.view.UpdateDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateHelper {
    private Context context;
    private DownloadCompleteReceiver receiver;
    /**
     * Run after either choice in the forced dialog; the optional dialog never calls it.
     */
    private Runnable callback;

    public UpdateHelper(Context context, DownloadCompleteReceiver receiver, Runnable callback) {
        this.context = context;
        this.receiver = receiver;
        this.callback = callback;
    }

    private void showUpdateDialog(final String url, String desc, final String version) {
        Dialog dialog;

        Log.i("====_UpdateHelper", "showUpdateAppDialog: ");
        // An empty version selects the optional dialog. A non-empty version marks a forced update,
        // which the user must take or the app exits.
        if (TextUtils.isEmpty(version)) {
            dialog = OptionalUpdateDialog.showUpdateDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starting the download and declining it both record the current time, which
                    // holds off server checks for the next hour.
                    if (DownloadChecker.canDownload(context)) {
                        dialog.dismiss();
                        ApkUpdater.downloadApk(context, url, context.getPackageName());
                        PrefsUtils.putLong(context.getApplicationContext(), Constants.PrefKeys.appUpdateTimeKey, System.currentTimeMillis());
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsUtils.putLong(context.getApplicationContext(), Constants.PrefKeys.appUpdateTimeKey, System.currentTimeMillis());
                }
            }, desc);
        } else {
            dialog = UpdateDialog.showUpdateDialog(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DownloadChecker.canDownload(context)) {
                        ApkUpdater.downloadApk(context, url, context.getPackageName());
                        // Starting a forced download clears the saved forced version, so
                        // checkUpdate will not re-show the forced dialog for it.
                        PrefsUtils.putString(context.getApplicationContext(), Constants.PrefKeys.appUpdateForceVersionKey, "");
                        PrefsUtils.putLong(context.getApplicationContext(), Constants.PrefKeys.appUpdateTimeKey, 0L);//reset so that the next check is not throttled
                        if (callback != null) {
                            callback.run();
                        }
                    }

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining a forced update saves its version, URL and description so
                    // checkUpdate re-shows it on the next launch. It then exits the process.
                    PrefsUtils.putString(context.getApplicationContext(), Constants.PrefKeys.appUpdateForceVersionKey, version);
                    PrefsUtils.putString(context.getApplicationContext(), Constants.PrefKeys.appUpdateUrlKey, url);
                    PrefsUtils.putString(context.getApplicationContext(), Constants.PrefKeys.appUpdateDescKey, desc);
                    if (callback != null) {
                        callback.run();
                    }
                    System.exit(0);
                }
            }, desc);
        }
        // Back presses and outside touches are disabled, so a button must be chosen. The context
        // must be an Activity, and a finishing one gets no dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The same check as in ApkUpdater: the package names must match and the signer sets must be
     * equal. Any failure counts as a mismatch.
     */
    private static boolean matchesInstalledSigner(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        // API 24 and above need a content URI from the FileProvider registered as packageName +
        // .provider.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void subscribeUpdate(Observable<StatusCode> observable) {
        Log.i("====_UpdateHelper", "update: ");
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors from the status observable are ignored, so a failed check shows
                    // nothing.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        // Only a zero retcode with a non-empty URL shows a dialog. The version is
                        // passed on only for a forced update, so optional updates pass an empty
                        // string.
                        if (statusCode.getRetcode() == 0) {
                            String url = statusCode.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                showUpdateDialog(url, statusCode.desc, statusCode.isForce() ? statusCode.getVersion() : "");
                            }
                        }
                    }
                });
    }

    public void checkUpdate(final Observable<StatusCode> observable) {
        String versionName = PrefsUtils.getString(context.getApplicationContext(), Constants.PrefKeys.appUpdateForceVersionKey, "");
        boolean forceDialogShown = false;
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        // A saved forced version that differs from the installed versionName means a deferred
        // update was never installed. For example, saved 2.1 with 2.0 installed re-shows the
        // dialog, while 2.1 installed falls through to the normal check. A failed version lookup
        // leaves version empty, which also differs.
        if (!TextUtils.isEmpty(versionName) && !versionName.equals(version)) {
            //this is a new version, but we are using old version
            //show update force dialog
            String url = PrefsUtils.getString(context.getApplicationContext(), Constants.PrefKeys.appUpdateUrlKey, "");
            String desc = PrefsUtils.getString(context.getApplicationContext(), Constants.PrefKeys.appUpdateDescKey, "");
            if (!TextUtils.isEmpty(url)) {//contains url
                forceDialogShown = true;
                showUpdateDialog(url, desc, versionName);
            }
        }
        if (!forceDialogShown) {
            //if not in the case of using old version try update
            long lastTime = PrefsUtils.getLong(context.getApplicationContext(), Constants.PrefKeys.appUpdateTimeKey);
            // 3600000 ms is one hour. A check stored 1800000 ms ago is skipped, and one stored
            // 3600000 ms ago goes ahead.
            if (System.currentTimeMillis() - lastTime >= 3600000L) {
                // The five-second delay is posted on the main looper, so subscribeUpdate and any
                // dialog it shows start on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subscribeUpdate(observable);
                    }
                }, 5000);
            }
        }
    }

    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Id of the download this receiver installs. Broadcasts for other ids are ignored, and
         * while the id is null every broadcast is ignored.
         */
        private Long downloadId;
        private DownloadManager downloadManager;
        private Context context;

        public DownloadCompleteReceiver(Context context) {
            this.context = context;
        }

        public Long getDownloadId() {
            return downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("====_UpdateHelper", "onReceive: ");
            // The action must be non-null, since equals is called on it.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (this.downloadId != null && this.downloadId.longValue() == downloadId) {
                    Intent viewApkIntent = new Intent(Intent.ACTION_VIEW);
                    viewApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewApkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(this.downloadId);
                    // The success-status filter makes a failed download give an empty cursor, so
                    // nothing is installed.
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(query);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(uri)) {
                                File apkFile = new File(Uri.parse(uri).getPath());
                                // The installer starts only if the downloaded APK passes the
                                // signer check. It is started from the context given to the
                                // constructor, not from the broadcast's context.
                                if (matchesInstalledSigner(context, apkFile)) {
                                    viewApkIntent.setDataAndType(getFileUri(context, apkFile), "application/vnd.android.package-archive");
                                    this.context.startActivity(viewApkIntent);
                                }
                            }
                        }
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                }
            }
        }
    }
}
