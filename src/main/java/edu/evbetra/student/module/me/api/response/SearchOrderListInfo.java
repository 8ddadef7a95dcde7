/*
 * Maps one page of order search results, with paging fields and the list retlist. The Item here
 * has the same fields as OrderListInfo.Item except id and avatar.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class SearchOrderListInfo extends BaseResponse{

    /**
     * Plain paging flags; this class does not implement PagedList, so generic paging code cannot
     * take it directly.
     */
    public boolean hasnext;
    public int count;
    /**
     * curpageidx is a String while page_count is an int, so comparing the current page with the
     * count needs a parse first.
     */
    public String curpageidx;
    public int page_count;
    public boolean hasprevious;

    public List<Item> retlist;

    public static class Item {

        /**
         * product_id : 1
         * school_name : null
         * order_status : 1
         * product__producttype : 1
         * express_code : null
         * quantity : 1
         * total_fee : 4
         * tradeno_yijiao : null
         * tradeno_paychannel : YJ2016030619022525
         * paymenttype : 3
         * express : null
         * paiddatetime : 2016-03-06 19:02:25
         * user_id : 19707
         */

        public int product_id;
        public String school_name;
        public int order_status;
        public int product__producttype;
        public String express_code;
        public int quantity;
        public String total_fee;
        public String user__username;
        public String user__last_name;
        public String tradeno_yijiao;
        public String product__name;
        public String tradeno_paychannel;
        public int paymenttype;
        /**
         * Typed as Object, as in OrderListInfo, and null in the sample.
         */
        public Object express;
        public String paiddatetime;
        public int user_id;
    }
}
