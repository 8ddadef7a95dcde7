/*
 * Holds four notification settings as strings with plain getters and setters. The initializers
 * give a new instance notify_shake "0", notify_with_sound empty, and notify_sound and
 * receive_notify "1". A setter stores its argument as given, including null.
 */
package edu.evbetra.student.module.main.entity;

public class NotifySetting {
    private String notify_shake = "0";
    private String notify_with_sound = "";
    private String notify_sound = "1";
    private String receive_notify = "1";

    public String getNotify_shake() {
        return notify_shake;
    }

    public String getNotify_sound() {
        return notify_sound;
    }

    public String getNotify_with_sound() {
        return notify_with_sound;
    }

    public String getReceive_notify() {
        return receive_notify;
    }

    public void setNotify_shake(String notify_shake) {
        this.notify_shake = notify_shake;
    }

    public void setNotify_sound(String notify_sound) {
        this.notify_sound = notify_sound;
    }

    public void setNotify_with_sound(String notify_with_sound) {
        this.notify_with_sound = notify_with_sound;
    }

    public void setReceive_notify(String receive_notify) {
        this.receive_notify = receive_notify;
    }
}
