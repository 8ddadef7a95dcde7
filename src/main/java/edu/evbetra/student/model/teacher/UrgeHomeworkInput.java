/*
 * Builds the hastentask request map for one task. The task id becomes its decimal text, and the
 * students are passed as a single string.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class UrgeHomeworkInput {

    public long taskid;
    public String students;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "hastentask");
        map.put("taskid", String.valueOf(taskid));
        map.put("students", students);
        return map;
    }
}
