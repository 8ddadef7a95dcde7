/*
 * Builds the list_coupon request for one user; the map holds only action, user_id and count.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.PageInput;

import java.util.Map;

/**
 * ListCouponInput.java
 */
public class ListCouponInput extends PageInput {
    public static final int ALL_COUNT = -1;
    public static final int DEFAULT_PAGE = 1;
    public static final int DEFAULT_COUNT = 20;

    public final String action = "list_coupon";
    public Long user_id;
    /**
     * count starts at DEFAULT_COUNT (20) until the caller changes it.
     */
    public Integer count = DEFAULT_COUNT;

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "user_id", "count"}, new Object[]{action, user_id, count});
    }
}
