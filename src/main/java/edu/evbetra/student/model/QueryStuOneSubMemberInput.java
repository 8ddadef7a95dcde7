/*
 * Builds the request for the member product information of one subject.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class QueryStuOneSubMemberInput {
    public int subjectid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonememproductinfo");
        // subjectid is sent as a string, "0" when unset.
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
