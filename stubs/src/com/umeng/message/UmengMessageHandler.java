/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Handles an arriving message: a custom one goes to dealWithCustomMessage, any other is posted as
 * the notification getNotification makes.
 */
public class UmengMessageHandler {

    private static int notificationId;

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(++notificationId, notification);
    }

    public Notification getNotification(Context context, UMessage msg) {
        PushAgent agent = PushAgent.getInstance(context);
        int defaults = msg.play_lights ? Notification.DEFAULT_LIGHTS : 0;
        if (agent.playSound(msg)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (agent.playVibrate(msg)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        return new Notification.Builder(context)
                .setDefaults(defaults)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(msg.ticker)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }
}
