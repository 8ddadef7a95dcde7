/*
 * Builds the request for a page of finished orders, starting after lastid.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 已完成的订单列表请求数据
 */
public class FetchFinishedOrderInput {
    public long lastid;

    /**
     * lastid is always sent, as "0" when unset.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
