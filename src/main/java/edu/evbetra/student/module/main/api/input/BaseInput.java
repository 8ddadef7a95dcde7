/*
 * Base for request inputs that turn their fields into string parameter maps. Subclasses supply
 * toMap(). The shared helpers build a map from parallel key and value arrays, and format a list as
 * a bracketed, comma-separated array.
 */
package edu.evbetra.student.module.main.api.input;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseInput implements Serializable {
    public abstract Map<String, String> toMap();

    /**
     * Returns "" for a null or empty list. It also returns "" when every item's text is empty,
     * because only "]" would be left.
     */
    protected String join(List list, boolean spareQuotes) {
        if (list == null || list.size() == 0) {
            return "";
        }
        // minium is the length of the shortest real array, one one-character item: ["x"] is 5
        // characters and [x] is 3.
        final int minium = spareQuotes ? 5 : 3;
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Object object : list) {
            String item = object.toString();
            if ("".equals(item))
                continue;
            if (spareQuotes)
                builder.append("\"").append(item).append("\"").append(",");
            else
                builder.append(item).append(",");
        }
        // Deleting the last character drops the trailing comma; with no items it deletes "["
        // instead. Example: items a and b with quotes give ["a","b"].
        builder.delete(builder.length() - 1, builder.length()).append("]");
        // illegal json array
        if (builder.length() < minium)
            return "";
        return builder.toString();
    }

    public Map toMap(String[] keys, Object[] values) {
        if (keys == null || values == null)
            throw new NullPointerException("keys and values cannot be null");
        if (keys.length != values.length)
            throw new RuntimeException("keys and values length do not equal");
        Map<String, String> params = new HashMap<>();
        for (int i = 0, length = keys.length; i < length; i++) {
            Object value = values[i];
            // Null values and values whose text is empty are skipped. If a key repeats, the later
            // value replaces the earlier one.
            if (value != null && !TextUtils.isEmpty(value.toString())) {
                params.put(keys[i], value.toString());
            }
        }
        return params;
    }
}
