/*
 * Serializable holder of one exam's name, description, subject and author numbers, tag data and a
 * return code.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;
import java.util.List;

public class ExamObj implements Serializable {
    /**
     * Kept as a single String here, unlike the typed lists in ChoiceQuestions and BlankFills.
     */
    public String questionlist;
    public String name;
    public String desc;
    public int subjectid;
    public int authorid;
    public int authortype;
    public List<SgttagItem> sgttaglist;
    public Tags tags;
    public int retcode;
}
