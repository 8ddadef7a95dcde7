/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private String deviceToken;
    private boolean debugMode;
    private int notificationPlaySound;
    private int notificationPlayVibrate;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Registers the device as the push service does: the callback gets the device's token, made
     * here once and kept for the process.
     */
    public void register(IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        if (debugMode) {
            Log.d("PushAgent", "register: " + deviceToken);
        }
        callback.onSuccess(deviceToken);
    }

    public void enable(IUmengCallback callback) {
        MessageSharedPrefs.getInstance(context).setIsEnabled(true);
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        MessageSharedPrefs.getInstance(context).setIsEnabled(false);
        callback.onSuccess();
    }

    /**
     * 0: as the server says, 1: the device plays it, 2: the device does not.
     */
    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setNotificationPlayVibrate(int notificationPlayVibrate) {
        this.notificationPlayVibrate = notificationPlayVibrate;
    }

    /**
     * Whether a notification for msg sounds: the device's setting, or the message's when that is 0.
     */
    boolean playSound(UMessage msg) {
        return notificationPlaySound == 1 || (notificationPlaySound == 0 && msg.play_sound);
    }

    boolean playVibrate(UMessage msg) {
        return notificationPlayVibrate == 1 || (notificationPlayVibrate == 0 && msg.play_vibrate);
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    /**
     * Hands an arrived message to the message handler, as the push channel would; nothing is
     * delivered while push is disabled.
     */
    public void deliverMessage(UMessage msg) {
        if (MessageSharedPrefs.getInstance(context).isEnabled()) {
            messageHandler.handleMessage(context, msg);
        }
    }

    /**
     * Hands the message of a tapped notification to the click handler.
     */
    public void openNotification(UMessage msg) {
        notificationClickHandler.handleMessage(context, msg);
    }
}
