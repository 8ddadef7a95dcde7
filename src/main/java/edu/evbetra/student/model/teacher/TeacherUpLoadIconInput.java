/*
 * Builds a request map that pairs a caller-chosen action with a url string, both stored unchanged.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class TeacherUpLoadIconInput {

    public String action;
    public String url;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("url", url);
        return map;
    }
}
