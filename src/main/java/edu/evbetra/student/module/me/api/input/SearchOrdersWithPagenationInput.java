/*
 * Builds the search_orders_with_pagenation request with a page and bounds on creation time.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class SearchOrdersWithPagenationInput extends BaseInput {
    public final String action;
    public Integer page;
    public Integer createtimeafter;
    public Integer createtimebefore;

    public SearchOrdersWithPagenationInput() {
        this.action = "search_orders_with_pagenation";
    }

    @Override
    public Map toMap() {
        // page, createtimeafter and createtimebefore are Integer objects, so any that the caller
        // leaves unset reach the helper as null.
        return toMap(new String[]{"action", "page", "createtimeafter", "createtimebefore"},
            new Object[]{action, page, createtimeafter, createtimebefore});
    }
}
