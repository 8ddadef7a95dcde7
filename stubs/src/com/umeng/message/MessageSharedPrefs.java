/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether push is enabled.
 */
public class MessageSharedPrefs {

    private static MessageSharedPrefs instance;

    private final SharedPreferences prefs;

    private MessageSharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_message_state", Context.MODE_PRIVATE);
    }

    public static synchronized MessageSharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSharedPrefs(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    public void setIsEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }
}
