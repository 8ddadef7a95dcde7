/*
 * Builds the setonenoticenotified request, which names one notice by its numeric id.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * ReportMessageCheckedInput.java
 */
public class ReportMessageCheckedInput extends BaseInput {
    public int id;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "setonenoticenotified");
        // The int id is converted with String.valueOf, so an unset id is sent as "0".
        params.put("id", String.valueOf(id));
        return params;
    }
}
