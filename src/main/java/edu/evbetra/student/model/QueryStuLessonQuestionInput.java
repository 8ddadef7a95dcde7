/*
 * Builds the request that fetches several questions of one subject by their id list.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class QueryStuLessonQuestionInput {
    public String subjectid;
    public String qidlist;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_getmany");
        // Both values are passed through unconverted and may be null.
        map.put("subjectid", subjectid);
        map.put("qidlist", qidlist);
        return map;
    }
}
