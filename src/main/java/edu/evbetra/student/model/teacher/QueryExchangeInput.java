/*
 * Builds the query for one page of exchange history, paged by lastid.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换的商品记录信息
 */
public class QueryExchangeInput {
    public long lastid;
    public int numlimit;

    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "m_list_exchange_history");
        params.put("lastid", String.valueOf(lastid));
        // A numlimit of 0 leaves the key out; 20 sends "20".
        if (numlimit != 0) {
            params.put("numlimit", String.valueOf(numlimit));
        }
        return params;
    }
}
