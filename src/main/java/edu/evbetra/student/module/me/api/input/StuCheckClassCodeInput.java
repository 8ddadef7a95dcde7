/*
 * Builds the checkcode request carrying the code the caller supplies.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class StuCheckClassCodeInput extends BaseInput {

    //传过来的码
    public String code;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "checkcode");
        // A null code is stored as a null value, not left out.
        params.put("code", code);
        return params;
    }
}
