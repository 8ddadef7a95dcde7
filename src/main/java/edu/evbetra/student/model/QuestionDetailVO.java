/*
 * Detail view data for a question: content, answer, explanation, media URLs, level, type and view
 * permission.
 */
package edu.evbetra.student.model;

public class QuestionDetailVO {

    public int subjectid;
    public String answer;
    public String content;
    public boolean tried;
    public String explanation;
    /**
     * Untyped, so readers must check the runtime type before using it.
     */
    public Object sumarry;
    public int level;
    public int type;
    public long flag;
    public long id;
    public String videourl;
    public String listenurl;
    public boolean couldview;
    /**
     * 时长
     */
    public int duration;
}
