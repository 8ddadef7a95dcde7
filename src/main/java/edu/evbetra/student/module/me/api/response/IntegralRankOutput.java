/*
 * Maps a points ranking: the student's own points and rank, plus result_list with one Rank for
 * each listed student.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class IntegralRankOutput extends BaseResponse {

    /**
     * student_integral : 012
     * rank_num : 12
     * result_list : [{"student":"1","total":"109","student_name":"q","rank_num":"1","student_avatar":"null"}]
     */

    public int integral_total;
    /**
     * The sample sends "012"; read into an int, it becomes 12.
     */
    public int student_integral;
    public int rank_num;
    public List<Rank> result_list;

    public static class Rank {
        /**
         * student : 1
         * total : 109
         * student_name : q
         * rank_num : 1
         * student_avatar : null
         */

        public int student;
        public int total;
        public String student_name;
        public int rank_num;
        /**
         * The sample shows "null" as a quoted string, not a JSON null, so this field can arrive
         * holding that literal text.
         */
        public String student_avatar;
    }
}
