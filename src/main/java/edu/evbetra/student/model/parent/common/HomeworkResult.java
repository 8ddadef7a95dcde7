/*
 * Serializable result of one homework, holding overall counts, per-question summaries, raw answer
 * data, a recipient name, a subject id and a return code. The nested types make up the shape of
 * this data: SummaryForTitle holds correct and wrong counts, SummaryPerquestion maps string keys
 * to Summary records for each question kind, and Result carries its own raw blank-fill and choice
 * data and a spend time.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeworkResult implements Serializable {
    /**
     * Public, unlike most fields here, so it can be read and written without accessors.
     */
    public SummaryForTitle summary;
    private SummaryPerquestion summary_perquestion;
    /**
     * Typed as Object, so whatever value is stored comes back as Object and callers must check and
     * cast it before use.
     */
    private Object choices;
    private Object blankfills;
    private Result result;
    public String recipientname;

    private int subjectid;

    /**
     * These two totals are separate from summary.correct and summary.wrong, and nothing here keeps
     * the two pairs equal.
     */
    private int task__total_correct;

    private int task__total_wrong;

    public SummaryPerquestion getSummary_perquestion() {
        return summary_perquestion;
    }

    public void setSummary_perquestion(SummaryPerquestion summary_perquestion) {
        this.summary_perquestion = summary_perquestion;
    }

    public int getTask__total_correct() {
        return task__total_correct;
    }

    public void setTask__total_correct(int task__total_correct) {
        this.task__total_correct = task__total_correct;
    }

    public int getTask__total_wrong() {
        return task__total_wrong;
    }

    public void setTask__total_wrong(int task__total_wrong) {
        this.task__total_wrong = task__total_wrong;
    }

    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Object getBlankfills() {
        return blankfills;
    }

    public void setBlankfills(Object blankfills) {
        this.blankfills = blankfills;
    }


    /**
     * Returns the stored reference as it is; nothing is converted.
     */
    public Object getChoices() {
        return choices;
    }

    public void setChoices(Object choices) {
        this.choices = choices;
    }

    private int retcode;
    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    /**
     * Holds raw blank-fill and choice data plus an int spend time, using the same Object typing as
     * the outer class.
     */
    public static class Result implements Serializable {
        private Object blankfill;
        private Object choice;
        private int spendTime;

        public Object getBlankfill() {
            return blankfill;
        }

        public void setBlankfill(Object blankfill) {
            this.blankfill = blankfill;
        }

        public int getSpendTime() {
            return spendTime;
        }

        public void setSpendTime(int spendTime) {
            this.spendTime = spendTime;
        }

        public Object getChoice() {
            return choice;
        }

        public void setChoice(Object choice) {
            this.choice = choice;
        }
    }


    /**
     * Holds three int fields and two string lists; it appears only as the value type of
     * SummaryPerquestion's maps.
     */
    public static class Summary implements Serializable{
        public int AVT;
        public int C;
        public int W;
        public List<String> CNL;
        public List<String> WNL;
    }
    /**
     * Holds the correct and wrong counts read through the public summary field.
     */
    public static class SummaryForTitle implements Serializable{
        public int correct;
        public int wrong;
    }
    /**
     * Each map is keyed by a string; if a key is missing, get returns null rather than an empty
     * Summary.
     */
    public static class SummaryPerquestion implements Serializable{
        public Map<String, Summary> choice;
        public Map<String, Summary> blankfill;
    }
}
