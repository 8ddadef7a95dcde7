/*
 * Builds a list request that pages by lastid.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * FetchFinishedOrderInput.java
 */
public class FetchFinishedOrderInput extends BaseInput {
    public long lastid;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "list");
        // The primitive lastid defaults to 0 and is sent as a decimal string, so an unset value
        // goes out as "0".
        params.put("lastid", String.valueOf(lastid));
        return params;
    }
}
