/*
 * Builds the request map for the setgender action. The gender string is put as is, so a null
 * gender becomes a null value.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class ReportGenderInput extends BaseInput {
    public String gender;

    @Override
    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "setgender");
        map.put("gender", gender);
        return map;
    }
}
