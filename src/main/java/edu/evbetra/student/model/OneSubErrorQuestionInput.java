/*
 * Builds the request for one subject's failed questions, with an optional target list.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class OneSubErrorQuestionInput {
    public int subjectid;
    public String targetlist;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getonesubjectfailedquestion");
        map.put("subjectid", String.valueOf(subjectid));
        // targetlist is sent unconverted and may be null.
        map.put("targetlist", targetlist);
        return map;
    }
}
