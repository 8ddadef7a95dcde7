/*
 * Builds the request for a subject's homework correct-ratio line chart. It pages by lastid and
 * direction.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业正确率折线图请求
 */
public class ClassLineChartInput {
    public int subjectid;
    public int direction;
    public long lastid;

    /**
     * Every field is converted with String.valueOf, so a zero value is still sent as "0" rather
     * than left out.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_subject_task_correct_ratio");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("direction", String.valueOf(direction));
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
