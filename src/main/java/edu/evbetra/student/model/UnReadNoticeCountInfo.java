/*
 * Response carrying a return code and the unread notice count nested under data.
 */
package edu.evbetra.student.model;

public class UnReadNoticeCountInfo {


    /**
     * data : {"count":7}
     * retcode : 1
     */

    public DataBean data;
    public int retcode;

    public static class DataBean {
        /**
         * count : 7
         */

        public int count;
    }
}
