/*
 * Holds a page of exchange history: a return code, a message and a list of Item records.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

/**
 * 兑换商品信息记录
 */
public class ExchangeRecordInfo {

    /**
     * retlist : [{"goods_type__name":"goodsgtypename1","id":1,"exchange_coins":100,"exec_datetime":"2016-09-19 17:45:00","specific_info":"物品详细信息"}]
     * retcode : 0
     * msg : null
     */


    public int retcode;
    public String msg;
    /**
     * goods_type__name : goodsgtypename1
     * id : 1
     * exchange_coins : 100
     * exec_datetime : 2016-09-19 17:45:00
     * specific_info : 物品详细信息
     */

    public List<Item> retlist;

    /**
     * One exchange record; id and coins are long, while the time is kept as text.
     */
    public static class Item {
        public String goods_type__name;
        public long id;
        public long exchange_coins;
        public String exec_datetime;
        public String specific_info;
    }
}
