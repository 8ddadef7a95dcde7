/*
 * Carries the action, type, value and numeric pid of an info change, and flattens them into a map
 * of string values.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class ModifyInfoInput {
    public String action;
    public String type;
    public String value;
    public long pid;
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("type", type);
        map.put("value", value);
        // The long pid is turned into its decimal text, so 42 is stored as "42" and every value in
        // the map stays a String.
        map.put("pid",String.valueOf(pid));
        return map;
    }
}
