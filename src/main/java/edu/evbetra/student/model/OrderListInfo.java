/*
 * Order-list response: a return code, a message and the order items with product, fee, payment
 * time and trade number.
 */
package edu.evbetra.student.model;

import java.util.List;

public class OrderListInfo {

    public String msg;
    public int retcode;

    public List<Item> orders;

    public static class Item {
        public String avatar;
        public String product__name;
        /**
         * The fee is held as a string, not as a number.
         */
        public String total_fee;
        public String paiddatetime;
        public String tradeno_yijiao;
        public long id;
    }
}
