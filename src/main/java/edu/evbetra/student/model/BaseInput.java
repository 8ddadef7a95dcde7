/*
 * Base for request-input objects that turn their fields into string maps. Subclasses implement the
 * no-argument toMap, and they can build it with the key/value helper, which drops empty entries.
 * The join helper turns a list into a bracketed, comma-separated string.
 */
package edu.evbetra.student.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseInput implements Serializable {
    abstract public Map toMap();

    /**
     * Pairs keys[i] with values[i] and stores each value's toString(). Any entry whose value is
     * null or whose string is empty is left out, so a blank field never reaches the map. Null
     * arrays or arrays of unequal length throw before anything is added.
     */
    public Map toMap(String[] keys, Object[] values) {
        if (keys == null || values == null) {
            throw new NullPointerException("keys and values cannot be null");
        }
        if (keys.length != values.length) {
            throw new RuntimeException("keys and values length do not equal");
        }

        Map<String, String> map = new HashMap<>();
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            Object value = values[i];
            if (null != value && !TextUtils.isEmpty(value.toString())) {
                map.put(keys[i], value.toString());
            }
        }
        return map;
    }

    /**
     * Builds "[a,b]", or "[\"a\",\"b\"]" when differetype is true. Elements whose string is empty
     * are skipped. Example: ["1","","2"] with false gives "[1,2]".
     */
    protected String join(List values, boolean differetype) {
        if (values == null || values.size() == 0) return "";

        int splitLen = differetype ? 2 : 0;
        int minLen = "[,]".length() + splitLen;
        StringBuilder v = new StringBuilder();
        v.append("[");
        int count = values.size();
        for (int i = 0; i < count; i++) {
            String value = values.get(i).toString();
            if (!"".equals(value)) {
                if (differetype) {
                    v.append("\"")
                            .append(value)
                            .append("\"")
                            .append(",");
                } else {
                    v.append(value)
                            .append(",");
                }
            }
        }
        // Removes the trailing comma. If every element was empty, it removes the opening bracket
        // instead and leaves "]", which the length check then turns into "".
        v = v.delete(v.length() - 1, v.length())
                .append("]");
        // minLen is 3 without quotes or 5 with them. That is the shortest result holding one
        // one-character element, such as "[a]".
        return v.length() < minLen ? "" : v.toString();
    }
}
