/*
 * Stand-in for Umeng common (com.umeng.commonsdk), which no registry serves in a form that runs
 * here. The Umeng services it would start are outside ones, so there is nothing to start.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
