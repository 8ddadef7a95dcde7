/*
 * Maps a list of orders. Each Item carries product, payment, trade-number and delivery fields
 * exactly as the server sends them, with no parsing or checks.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class OrderListInfo extends BaseResponse {

    public List<Item> orders;
    public static class Item {

        /**
         * id : 2
         * product_id : 1
         * school_name : null
         * avatar : null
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

        public long id;
        public int product_id;
        public String school_name;
        public String avatar;
        public int order_status;
        /**
         * The double underscore in names such as product__producttype is part of the JSON key, so
         * it must stay for the field to bind.
         */
        public int product__producttype;
        public String express_code;
        public int quantity;
        /**
         * A String even though the sample shows 4, so any arithmetic on the fee must parse it
         * first.
         */
        public String total_fee;
        public String user__username;
        public String user__last_name;
        public String tradeno_yijiao;
        public String product__name;
        public String tradeno_paychannel;
        public int paymenttype;
        /**
         * Typed as Object, so the runtime type depends on the deserializer; the sample shows null.
         */
        public Object express;
        public String paiddatetime;
        public int user_id;
    }
}
