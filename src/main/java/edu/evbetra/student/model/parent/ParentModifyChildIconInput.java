/*
 * Carries an action, child and parent ids and a number string, and flattens them into a map of
 * string values for one icon change.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class ParentModifyChildIconInput {
    public String action;
    public int cid;
    public long pid;
    public String number;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        // The int cid and long pid become decimal text, and number is copied as given.
        map.put("cid", String.valueOf(cid));
        map.put("pid", String.valueOf(pid));
        map.put("number", number);
        return map;
    }
}
