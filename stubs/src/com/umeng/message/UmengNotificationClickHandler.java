/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Handles the click on a push notification; the app's custom action decides what opens.
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
