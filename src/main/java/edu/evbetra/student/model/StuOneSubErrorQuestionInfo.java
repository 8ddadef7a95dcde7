/*
 * Response model for one subject's error questions: a return code and message plus a list of
 * details, each with content, answer, explanation, media urls and several numeric fields.
 */
package edu.evbetra.student.model;

import java.util.List;

public class StuOneSubErrorQuestionInfo {

    public int retcode;
    public String msg;

    public List<ErrorQuestionDetail> data;

    public static class ErrorQuestionDetail {
        public String content;
        public int showview;
        public String videourl;
        public String answer;
        public long id;
        public String explanation;

        public int i, t, level, choicecount;
        public String listenurl;
    }
}
