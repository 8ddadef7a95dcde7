/*
 * Notification-setting request whose fields toMap turns into a string map under the notify_setting
 * action.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class SettingReportInput {
    public String receive_notify;
    public String sound;
    public String vibrate;
    public String with_sound;

    /**
     * Values are copied as given, so a null field becomes a null map value.
     */
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "notify_setting");
        params.put("receive_notify", receive_notify);
        params.put("with_sound", with_sound);
        params.put("vibrate", vibrate);
        params.put("sound", sound);
        return params;
    }
}
