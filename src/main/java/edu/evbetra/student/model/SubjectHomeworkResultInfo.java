/*
 * Homework result response. Its data carries the lesson object, the per-question result, the
 * subject id and a summary split into blank-fill and choice maps. Both maps are keyed by String
 * and hold Summary records.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.parent.common.HomeworkResult;
import edu.evbetra.student.model.parent.common.Lession;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SubjectHomeworkResultInfo {
    public String msg;
    public int retcode;
    public Data data;

    public static class Data {
        /**
         * blankfills and choices are typed Object, so their shape is whatever the JSON holds, and
         * callers must cast.
         */
        public Object blankfills;
        public Object choices;
        public Lession lessonobj;
        /**
         * type 1为错 2为对
         */
        public HomeworkResult.Result result;
        public int subjectid;
        public SummaryPerquestion summary_perquestion;
    }

    public static class SummaryPerquestion implements Serializable {
        public Map<String, Summary> blankfill;
        public Map<String, Summary> choice;
    }

    public static class Summary implements Serializable {
        public int AVT;
        public int C;
        public List<String> CNL;
        public int W;
        public List<String> WNL;
    }

}
