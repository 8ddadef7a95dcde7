/*
 * Builds a "purchase" action map from three numeric fields, each turned into decimal text.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class QueryPayInfoInput {
    public long cid;
    public int productid;
    public int ppi;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "purchase");
        // The cid is a long and the others are ints, but all of them go through String.valueOf, so
        // a productid of 3 becomes "3".
        map.put("cid", String.valueOf(cid));
        map.put("productid", String.valueOf(productid));
        map.put("ppi", String.valueOf(ppi));
        return map;
    }

}
