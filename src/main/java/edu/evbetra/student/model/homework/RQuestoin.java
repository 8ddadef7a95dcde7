/*
 * Serializable result record for one question. It carries the question's content, answer, type,
 * timing and counters, plus a results list with one RSubQuestion for each sub-question. Each
 * RSubQuestion carries c, r, s, tcs and writeprocess.
 */
package edu.evbetra.student.model.homework;

import java.io.Serializable;
import java.util.List;

public class RQuestoin implements Serializable {
    public int couldtry;
    public int couldview;
    public long flag;
    public String answer;
    public String content;
    public String explanation;
    public String qtype;
    public List<RSubQuestion> results;
    public long id;
    public int level;
    public int subjectId;
    public int time;
    public String videourl;
    public String listenurl;
    public int hassubjective;
    public int reviseret;
    public int tc;
    public double tcr;
    public Object summary;

    /**
     * Serializable itself, so the results list can be serialized with its parent; StudentAnswer
     * has the same field set.
     */
    public static class RSubQuestion implements Serializable {
        public double c;
        public List<Boolean> r;
        public List<String> s;
        public int tcs;
        public Object writeprocess;
    }
}
