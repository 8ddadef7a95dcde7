/*
 * Builds the request parameters that set the gender: the fixed "setgender" action plus the gender
 * value as given.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class ReportGenderInput {

    public String gender;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setgender");
        map.put("gender", gender);
        return map;
    }
}
