/*
 * Builds the lesson-lookup request from subject, grade, textbook version, volume and unit ids,
 * which are all held as strings.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class FetchStuYjLessoninput  {
    public String subjectid;
    public String gradeid;
    public String textbookverid;
    public String textbookvolid;
    public String textbookunitid;

    /**
     * The fields are put in as they are, without String.valueOf. An unset field therefore becomes
     * a null value in the map, which HashMap accepts, rather than being dropped.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_getbootunit_lesson");
        map.put("subjectid", subjectid);
        map.put("gradeid", gradeid);
        map.put("textbookverid", textbookverid);
        map.put("textbookvolid", textbookvolid);
        map.put("textbookunitid", textbookunitid);
        return map;
    }
}
