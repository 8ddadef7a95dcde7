/*
 * Maps unread notice counts by kind under data; DataBean.getCount() adds them into one total.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * 未读消息数量
 */
public class UnReadNoticeCountInfo extends BaseResponse {


    /**
     * data : {"coupon_notice":"0","news_notice":"2","report_notice":"1","task_notice":"3","teacher_notice":"4"}
     */

    public DataBean data;

    public static class DataBean {
        /**
         * coupon_notice : 0
         * news_notice : 2
         * report_notice : 1
         * task_notice : 3
         * teacher_notice : 4
         */

        public int coupon_notice;
        public int news_notice;
        public int report_notice;
        public int task_notice;
        public int teacher_notice;

        public int getCount() {
            // Adds the five counts; with the sample values 0, 2, 1, 3 and 4, the total is 10. This
            // is int addition, so a sum beyond the int range would wrap around.
            return task_notice + news_notice + teacher_notice + report_notice + coupon_notice;
        }
    }
}
