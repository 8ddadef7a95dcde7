/*
 * Serializable record of one question with its result data; QuestionDetail.create copies its
 * content, answer, flag, listenurl and other fields into a QuestionDetailVO, and results holds
 * RSubQuestion entries.
 */
package edu.evbetra.student.module.task.entity;

import java.io.Serializable;
import java.util.List;

public class RQuestoin implements Serializable {
    public String content;
    public String videourl;
    public long flag;
    public int level;
    public String explanation;
    public double tcr;
    public int reviseret;
    public int time;
    public long id;
    public List<RSubQuestion> results;

    public int hassubjective;
    public String qtype;


    public int tc;
    public Object summary;
    public String answer;
    public int subjectId;
    public String listenurl;

    public static class RSubQuestion implements Serializable {
        public double c;
        public List<String> s;
        public List<Boolean> r;
        public int tcs;
        public Object writeprocess;


    }
}
