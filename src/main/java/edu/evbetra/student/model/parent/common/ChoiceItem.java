/*
 * Serializable record of one choice question, with the same general layout as BlankFillItem.
 */
package edu.evbetra.student.model.parent.common;

import edu.evbetra.library.model.PicAndVoiceItem;

import java.io.Serializable;
import java.util.List;

public class ChoiceItem implements Serializable {
    public int id;
    public String name;
    public String content;
    /**
     * Here level is a String, while BlankFillItem keeps it as an int.
     */
    public String level;
    public int subjectid;

    public int choicecount;
    public boolean isright;
    /**
     * Starts as "[]" rather than null, so an unanswered item still holds a non-null answer string.
     */
    public String studentAnswer = "[]";
    public List<SgttagItem> sgttaglist;
    public long spendtime;
    public Tags tags;
    public List<PicAndVoiceItem> writeprocess;

    public boolean teachervisible;
    public int showview;

    public String videourl;

    public String answer;

    public String explanation;
}
