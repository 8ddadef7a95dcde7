/*
 * Question record read from a response. It exposes its fields through IQuestion and decides for
 * each position whether a process is required.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.SubAnswer;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.List;

public class UniversalResult implements IQuestion, RequireProcess {
    public int subjectid;
    public int id;
    public String content;
    public String explanation;
    public boolean teachervisible;
    public String name;
    public int level;
    public List<SubAnswer> answer;
    public List<Double> requireprocess;
    public int type;
    public Object result;
    public Object qtype;
    public Object tags;
    public Object listenurl;
    public List<?> sgttaglist;
    public String videourl;
    public boolean is_published;

    @Override
    public String getType() {
        // Converts type to its decimal text, so 2 becomes "2".
        return type + "";
    }

    @Override
    public int getSubjectId() {
        return subjectid;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getExplanation() {
        return explanation;
    }

    @Override
    public String getVideourl() {
        return videourl;
    }

    @Override
    public boolean processRequired(int position) {
        // Delegates to HomeworkUtils.isChecked with the requireprocess list and the position. The
        // list is null if the response never set it.
        return HomeworkUtils.isChecked(requireprocess, position);
    }
}
