/*
 * Copies a caller-chosen action and resource type into a new map under keys of the same names.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class ParentGetQiniuTokenInput {
    public String action;
    public String resource_type;

    /**
     * Unlike QiNiuTokenInput, the action here comes from the field rather than being fixed.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("resource_type", resource_type);
        return map;
    }
}
