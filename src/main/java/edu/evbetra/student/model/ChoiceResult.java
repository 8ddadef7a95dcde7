/*
 * Plain data holder for a choice question: its content, explanation, answer indexes, flags and tag
 * and result lists.
 */
package edu.evbetra.student.model;

import java.util.List;

public class ChoiceResult {

    public int id;
    public int type;
    public int level;
    public String content;
    public String explanation;
    public int choicecount;
    /**
     * Declared as Object, like tags and listenurl, so readers must check the runtime type before
     * using the value.
     */
    public Object qtype;
    public int subjectid;
    public Object tags;
    public Object listenurl;
    public String videourl;
    public boolean teachervisible;
    public boolean requireprocess;
    public boolean is_published;
    public String name;
    public List<Integer> answer;
    public List<Object> sgttaglist;
    public List<Object> result;
}
