/*
 * Extracts an audio URL and a whole-number duration from either a JSON string or an already parsed
 * map.
 */
package edu.evbetra.student.model.homework;

import android.text.TextUtils;

import edu.evbetra.student.util.JsonUtils;

import java.util.Map;

public class ListenInfo {
    public String url;
    public int duration;

    public ListenInfo() {
    }

    public ListenInfo(Object url) {
        if (url != null) {
            if (url instanceof String) {
                parse((String) url);
            } else if (url instanceof Map) {
                Map info = (Map) url;
                // The map form reads only "listenurl" and "duration".
                this.url = info.get("listenurl").toString();
                this.duration = new Double(info.get("duration").toString()).intValue();
            }
        }
    }

    private void parse(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The string form prefers "url" and falls back to "listenurl"; duration goes through
            // Double and is truncated, so "12.7" becomes 12.
            Map map = JsonUtils.fromJson(url, Map.class);
            if (map != null) {
                Object urlValue = map.get("url");
                if (urlValue != null) {
                    this.url = urlValue.toString();
                } else {
                    urlValue = map.get("listenurl");
                    if (urlValue != null) {
                        this.url = urlValue.toString();
                    }
                }
                duration = new Double(map.get("duration").toString()).intValue();
            }
        }
    }

    public boolean isEmpty() {
        // Empty means a null or empty URL, so a duration alone does not count.
        return url == null || url.equals("");
    }
}
