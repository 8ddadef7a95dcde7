/*
 * Maps a list of points records, one RecordsList for each entry.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class IntegralRecordListOutput extends BaseResponse {


    /**
     * records_list : [{"id":"1","type":"1","num":"10","create_time":"2016-04-15 16:28:29"}]
     */

    public List<RecordsList> records_list;

    public static class RecordsList {
        /**
         * id : 1
         * type : 1
         * num : 10
         * create_time : 2016-04-15 16:28:29
         */

        public int id;
        /**
         * The sample sends type and num as quoted strings such as "10"; they are read into ints.
         */
        public int type;
        public int num;
        /**
         * Kept as text in the sample's "yyyy-MM-dd HH:mm:ss" form; nothing here parses it into a
         * date.
         */
        public String create_time;
    }
}
