/*
 * Builds the chavatar request with the url the caller sets for the avatar.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * StudentUploadIconInput.java
 */
public class StudentUploadIconInput extends BaseInput {
    public String url;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "chavatar");
        // The url is stored as given, with no check.
        params.put("url", url);
        return params;
    }
}
