/*
 * Builds the changeuserpassword request with the old and new passwords that the caller sets.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * StudentResetPswInput.java
 */
public class StudentResetPswInput extends BaseInput {
    public String oldpassword;
    public String newpassword;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "changeuserpassword");
        // Neither password is checked here; both go into the map as given, null included.
        params.put("oldpassword", oldpassword);
        params.put("newpassword", newpassword);
        return params;
    }
}
