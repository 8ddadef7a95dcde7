/*
 * Carries a cids string and two ints, and flattens them into a map of string values for an
 * activity query.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class QueryChildrenActivityInput {
    public String cids;
    public int count;
    public int direction;
    public Map toMap() {
        Map map = new HashMap();
        // The ints are stringified, so a count of 20 becomes "20"; cids is copied as given.
        map.put("count", String.valueOf(count));
        map.put("direction", String.valueOf(direction));
        map.put("cids", cids);
        return map;
    }
}
