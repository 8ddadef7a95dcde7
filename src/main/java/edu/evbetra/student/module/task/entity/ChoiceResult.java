/*
 * Holds one choice question, with its answer as a list of integers, and exposes the shared fields
 * through IQuestion so it can be handled like other question types.
 */
package edu.evbetra.student.module.task.entity;

import java.util.List;


public class ChoiceResult implements IQuestion {
    public String content;
    public int choicecount;
    public int type;
    public List<Integer> answer;
    public int subjectid;
    public Object tags;
    public Object listenurl;
    public Object qtype;
    public String explanation;
    public boolean is_published;
    public int level;
    public int id;
    public String videourl;
    public boolean requireprocess;
    public boolean teachervisible;
    public String name;
    public List<Object> sgttaglist;
    public List<Object> result;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getExplanation() {
        return explanation;
    }

    @Override
    public long getId() {
        // The int id widens to long to fit IQuestion.
        return id;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getSubjectId() {
        return subjectid;
    }

    @Override
    public String getType() {
        // Returns the fixed string "choice" rather than the numeric type field, which is the same
        // value Question.isChoice compares against.
        return "choice";
    }

    @Override
    public String getVideourl() {
        return videourl;
    }
}
