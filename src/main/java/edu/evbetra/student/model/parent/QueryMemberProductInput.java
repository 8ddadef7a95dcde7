/*
 * Has no fields, so every call returns the same four-entry map of fixed list and paging values.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class QueryMemberProductInput {
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        map.put("firstid", "0");
        map.put("lastid", "0");
        map.put("direction", "ASC");
        return map;
    }
}
