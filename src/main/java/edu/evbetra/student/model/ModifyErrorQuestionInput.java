/*
 * Builds the request that marks failed questions of one subject as corrected.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class ModifyErrorQuestionInput {
    public long subjectid;
    public String targetlist;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "set_student_failed_questions_corrected");
        map.put("subjectid", String.valueOf(subjectid));
        // targetlist is sent unconverted and may be null.
        map.put("targetlist", targetlist);
        return map;
    }
}
