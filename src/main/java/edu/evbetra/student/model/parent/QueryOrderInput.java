/*
 * Builds a "list" action map whose only variable entry is lastid.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class QueryOrderInput {
    public long lastid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        // An unset lastid is 0, which gives "0".
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
