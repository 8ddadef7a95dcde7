/*
 * Builds the homepage task request with the fixed "m_gettaskhomepagedata" action and api value
 * "2"; the class has no fields.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StuFetchRecentHomeWorkInput {
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_gettaskhomepagedata");
        map.put("api", "2");
        return map;
    }
}
