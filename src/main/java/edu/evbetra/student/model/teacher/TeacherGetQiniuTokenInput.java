/*
 * Builds a request map from a caller-chosen action and resource type, both stored as given, null
 * included.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class TeacherGetQiniuTokenInput {

    public String action;
    public String resource_type;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("resource_type", resource_type);
        return map;
    }

}
