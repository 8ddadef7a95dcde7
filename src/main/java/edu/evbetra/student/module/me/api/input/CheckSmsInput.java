/*
 * Packs a target, a code and an stype into a plain map for checking an SMS code; unlike most
 * inputs here, it adds no action key.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * CheckSmsInput.java
 */
public class CheckSmsInput extends BaseInput {
    public String target;
    public String code;
    public String stype;

    @Override
    public Map toMap() {
        // Fields that are never set are stored as null values, which HashMap accepts.
        Map<String, Object> params = new HashMap<>();
        params.put("target", target);
        params.put("code", code);
        params.put("stype", stype);
        return params;
    }
}
