/*
 * Holds a page of shared lessons with total counts. Each Lesson reformats its stored create_time
 * for display.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SearchSharedLessonOutput extends BaseResponse {
    public int lesson_count;
    public int lesson_page_count;
    public List<Lesson> lesson_list;

    public static class Lesson implements Serializable{
        public int authorid;
        public int authortype;
        private String create_time;
        public long id;
        public int subjectId;
        public String name;
        public int sharedstatus;
        public String school_name;
        public String teacher_name;
        public String verifydesc;
        public int watchcount;
        public int usedcount;

        /**
         * Splits on "T". When exactly two parts result, it joins the date and time parts with two
         * spaces and cuts the time at its last dot. Example: time part "10:15:30.250" becomes
         * "10:15:30", and a time with no dot is kept whole. Any other split count returns "". A
         * null create_time throws.
         */
        public String getCreate_time() {
            String time = "";
            String[] times = create_time.split("T");
            if (times.length == 2) {
                String backEnd = times[1];
                int index = backEnd.lastIndexOf(".");
                if (index == -1) {
                    index = backEnd.length();
                }
                time = times[0] + "  " + backEnd.substring(0, index);
            }
            return time;
        }
    }

}
