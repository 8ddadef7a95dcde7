/*
 * Builds the request parameters that set the birth date: the fixed "setbirth" action plus the
 * birth value as given.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class ReportBirthdayInput {

    public String birth;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setbirth");
        map.put("birth", birth);
        return map;
    }
}
