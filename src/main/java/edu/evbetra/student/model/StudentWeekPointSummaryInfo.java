package edu.evbetra.student.model;

import java.util.List;

/**
 * 分析能力达成情况
 */
public class StudentWeekPointSummaryInfo {

    /**
     * retcode : 1
     * summary : [{"sub_avatar":"{\"icon\": \"\", \"icon_unset\": \"\", \"yj_member\": \"\"}","sub_name":"数学","subject_id":59,"wkp_num":0}]
     * msg : success
     */

    public int              retcode;
    public String           msg;
    /**
     * sub_avatar : {"icon": "", "icon_unset": "", "yj_member": ""}
     * sub_name : 数学
     * subject_id : 59
     * wkp_num : 0
     */

    public List<Summary> summary;

    public static class Summary {
        /**
         * sub_avatar is JSON text escaped inside the response, so its icon keys need a second
         * parse.
         */
        public String sub_avatar;
        public String sub_name;
        public int    subject_id;
        public int    wkp_num;
    }
}
