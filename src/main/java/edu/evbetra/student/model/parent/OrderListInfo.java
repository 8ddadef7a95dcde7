/*
 * Holds a return code, a message and a list of order items; with no methods, whatever fills it
 * sets the public fields directly.
 */
package edu.evbetra.student.model.parent;

import java.util.List;

public class OrderListInfo {
    public int retcode;
    public String msg;
    public List<Item> orders;

    /**
     * One order entry, made up of a numeric id and four text fields.
     */
    public static class Item {
        public long id;
        public String product__name;
        public String total_fee;
        public String paiddatetime;
        public String tradeno_yijiao;
    }
}
