/*
 * Builds the request parameters for an exchange action from an item type id and a quantity.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换商城里的东西
 */
public class ExchangeProductInput {
    public long gtype; //商品id
    public int quantity; //请求数量

    public Map toMap() {
        // Numbers go in as strings, e.g. gtype 12 and quantity 2 give "12" and "2".
        Map params = new HashMap<>();
        params.put("action", "exchange");
        params.put("gtype", String.valueOf(gtype));
        params.put("quantity", String.valueOf(quantity));
        return params;
    }
}
