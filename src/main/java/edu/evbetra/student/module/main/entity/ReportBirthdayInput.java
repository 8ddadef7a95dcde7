/*
 * Builds the request map for the setbirth action. The birth string is put as is, so a null birth
 * becomes a null value.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class ReportBirthdayInput extends BaseInput {
    public String birth;

    @Override
    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "setbirth");
        map.put("birth", birth);
        return map;
    }

}
