/*
 * Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves in a form that runs
 * here. Analytics is an outside service: nothing is sent; page visits are dropped and errors logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
        Log.e("MobclickAgent", "reported error", error);
    }
}
