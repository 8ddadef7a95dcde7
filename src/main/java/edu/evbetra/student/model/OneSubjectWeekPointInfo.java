/*
 * Response holder for one subject's weak knowledge points. Each point has an id, a knowledge id
 * and name, and a wrong-answer counter.
 */
package edu.evbetra.student.model;

import java.util.List;

public class OneSubjectWeekPointInfo {

    public Data data;
    public String msg;
    public int retcode;

    public static class Data {
        public List<WeakPoints> weakpoints;
    }

    public static class WeakPoints {
        public String knowledgeid;
        public String knowledgename;
        /**
         * A long count of wrong answers for this knowledge point.
         */
        public long wrongcounter;
        public long id;
    }


}
