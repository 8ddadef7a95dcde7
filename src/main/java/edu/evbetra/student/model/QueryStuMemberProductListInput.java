/*
 * Builds the member product list request with fixed paging values.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class QueryStuMemberProductListInput {
    public int subjectid;

    /**
     * The subjectid field does not enter the map, so every call yields the same request.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        map.put("firstid", "0");
        map.put("lastid", "0");
        map.put("direction", "ASC");
        return map;
    }
}
