/*
 * Pulls a listening audio URL and a whole-number duration out of a value that may be null, a JSON
 * string or a map; isEmpty tells callers whether a URL was found.
 */
package edu.evbetra.student.module.task.entity;

import android.text.TextUtils;

import edu.evbetra.student.utils.JsonUtils;

import java.util.Map;

public class ListenInfo {
	public String url;
	public int duration;

	public ListenInfo() {
	}

	/**
	 * Null input and any other type leave url null and duration 0.
	 */
	public ListenInfo(Object obj) {
		if (null == obj) {

		} else if (obj instanceof String) {
			parse((String) obj);
		} else if (obj instanceof Map<?, ?>) {
			Map<?, ?> map = (Map<?, ?>) obj;
			if (map.size() == 0)
				return;

			if (map.get("listenurl") != null) {
				url = map.get("listenurl").toString();
			}
			if (map.get("duration") != null) {
				// Parsed through Double and then truncated, so "12.7" gives 12; a non-numeric
				// value throws NumberFormatException.
				duration = new Double(map.get("duration").toString()).intValue();
			}
		}
	}

	private void parse(String data) {
		if (TextUtils.isEmpty(data))
			return;

		Map<?, ?> map = JsonUtils.fromJson(data, Map.class);
		if (null != map) {
            // JSON strings accept url first and fall back to listenurl, while maps only read
            // listenurl.
            Object value = map.get("url");
            if (value != null) {
                url = value.toString();
            } else if ((value = map.get("listenurl")) != null) {
                url = value.toString();
            }

			if (map.get("duration") != null) {
				duration = new Double(map.get("duration").toString()).intValue();
			}
		}

	}

	public boolean isEmpty() {
		return url == null || url.equals("");
	}

}
