/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message.entity;

/**
 * A push message. display_type is "notification" for a message shown as a notification, "custom"
 * for one the app handles itself.
 */
public class UMessage {
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public String sound;
    public boolean play_sound;
    public boolean play_vibrate;
    public boolean play_lights;
}
