/*
 * Reply holding a student's answer: the choice and blank-fill text with the time spent, plus the
 * subject, the submit time and a suggested time.
 */
package edu.evbetra.student.model.teacher;

public class StudentAnswerInfo {

    public int retcode;
    public String msg;
    public Result result;
    public int subjectid;
    public String submittime;
    public int suggestspendtime;

    public static class Result {

        public long spendTime;
        public String choice;
        public String blankfill;

    }
}
