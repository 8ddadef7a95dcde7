/*
 * Response model for the error-question list: a return code and one entry per subject, each with
 * the subject name, its total error count, an avatar and a nested breakdown of corrected and
 * uncorrected questions.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 * 错题列表
 */
public class StudentErrorQuestionListInfo {

    public int retcode;

    /**
     * 错题
     */
    public List<StudentErrorQuestion> data;

    public static class StudentErrorQuestion {
        /**
         * subjectid : 57
         * subjectname : 物理
         * total_error_num : 6
         * failedquestions : {"correct_num":1,"corrected":"1","total_num":7,"uncorrect":"6","uncorrect_num":6}
         * avatar :
         */


        public int                                       subjectid;
        public String                                    subjectname;
        public int                                       total_error_num;
        public FailedQuestion failedquestions;
        public String                                    avatar;

    }

    /**
     * Counts come twice: correct_num and uncorrect_num as ints, and corrected and uncorrect as
     * Strings. In the sample they carry the same numbers, and total_num 7 equals 1 plus 6.
     */
    public static class FailedQuestion {
        /**
         * correct_num : 1
         * corrected : 1
         * total_num : 7
         * uncorrect : 6
         * uncorrect_num : 6
         */


        public int    correct_num;
        public String corrected;
        public int    total_num;
        public String uncorrect;
        public int    uncorrect_num;

    }
}
