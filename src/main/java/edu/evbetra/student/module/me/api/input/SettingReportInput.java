/*
 * Builds the notify_setting request from four notification settings, each carried as a string
 * exactly as the caller sets it.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * SettingReportInput.java
 */
public class SettingReportInput extends BaseInput {
    public String receive_notify;
    public String with_sound;
    public String vibrate;
    public String sound;

    @Override
    public Map toMap() {
        // Each setting is put even when it is null; the map is not filtered.
        Map<String, String> params = new HashMap<>();
        params.put("action", "notify_setting");
        params.put("receive_notify", receive_notify);
        params.put("with_sound", with_sound);
        params.put("vibrate", vibrate);
        params.put("sound", sound);
        return params;
    }
}
