/*
 * Builds a map for the "getuploadtoken" action with the caller's resource type as the one variable
 * entry.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class QiNiuTokenInput {
    public String resource_type;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getuploadtoken");
        map.put("resource_type", resource_type);
        return map;
    }
}
