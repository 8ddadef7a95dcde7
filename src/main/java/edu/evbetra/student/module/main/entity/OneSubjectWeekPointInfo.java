/*
 * Response holder whose data wraps a list of WeakPoints. Each entry pairs a string knowledge id
 * and name with a long wrongcounter.
 */
package edu.evbetra.student.module.main.entity;

import java.util.List;

public class OneSubjectWeekPointInfo {
    public Data data;
    public String msg;
    public int retcode;

    public static class WeakPoints {
        public long id;
        public String knowledgeid;
        public String knowledgename;
        public long wrongcounter;
    }

    public static class Data {
        public List<WeakPoints> weakpoints;
    }

}
