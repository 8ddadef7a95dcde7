package edu.evbetra.library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks that the system download manager, which downloads the update, is switched on.
 */
public class DownloadChecker {
    private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";

    /**
     * When the download manager is disabled, opens its settings page so the user can enable it,
     * and returns false.
     */
    public static boolean canDownload(Context context) {
        int state;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PACKAGE);
        } catch (IllegalArgumentException e) {
            // Not a package of this device; the download is tried anyway.
            return true;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + DOWNLOAD_PACKAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        return true;
    }
}
