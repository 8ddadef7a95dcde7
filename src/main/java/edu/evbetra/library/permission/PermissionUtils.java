/*
 * Tells whether the app already holds a runtime permission by comparing the support library's
 * check with PERMISSION_GRANTED.
 */
package edu.evbetra.library.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
