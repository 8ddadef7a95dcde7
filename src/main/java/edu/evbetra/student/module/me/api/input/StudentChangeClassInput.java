/*
 * Builds the changemyclass request with the invite code the caller sets.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改班级
 */
public class StudentChangeClassInput extends BaseInput {

    public String invitecode;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "changemyclass");
        // The code is passed through as it is, null included.
        params.put("invitecode", invitecode);
        return params;
    }
}
