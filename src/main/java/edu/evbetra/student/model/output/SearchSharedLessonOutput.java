/*
 * Response for a shared-lesson search: the lessons of one page plus the total lesson and page
 * counts. Lesson keeps create_time private and exposes it only reformatted, through
 * getCreate_time.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索解读课程回包
 * 
 */
public class SearchSharedLessonOutput extends BaseResponse {

    public List<Lesson> lesson_list;

    public int lesson_count;
    
    public int lesson_page_count;
    
    public static class Lesson implements Serializable {
        
        public int id;

        public String name;

        private String create_time;

        public int authortype;

        public int authorid;

        public int usedcount;

        public String verifydesc;

        public int sharedstatus;

        public int watchcount;
        
        /** 科目id*/
        public int subjectId;
        
        /** 老师姓名*/
        public String teacher_name;
        
        /** 学校名称*/
        public String school_name;
        
        /**
         * 获取创建时间
         */
        public String getCreate_time() {
            // Splits the timestamp at "T" and drops fractional seconds. For example,
            // "dayT10:15:30.250" gives "day  10:15:30", and "dayT10:15:30" gives "day  10:15:30"
            // because the time has no dot.
            String date = "";
            String[] split = create_time.split("T");
            // Any value that does not split into exactly two parts returns the empty string.
            if (split.length == 2) {
                String time = split[1];
                int endIndex = time.lastIndexOf(".");
                if (endIndex == -1)
                    endIndex = time.length();
                // Two spaces separate the date part from the time part.
                date = split[0] + "  " + time.substring(0, endIndex);
            }
            return date;
        }

    }
}
