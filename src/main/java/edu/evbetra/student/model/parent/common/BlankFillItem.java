/*
 * Serializable record of one blank-fill question: text fields, numeric ids, the student's answer
 * and correctness flag, timing, tag data and process media items. All state is public fields, with
 * no behaviour.
 */
package edu.evbetra.student.model.parent.common;

import edu.evbetra.library.model.PicAndVoiceItem;

import java.io.Serializable;
import java.util.List;

public class BlankFillItem implements Serializable {
  public int id;

    public String name;

    public String content;
    public int level;
    public int subjectid;

    public int blankcount;
    /**
     * Unlike ChoiceItem, studentAnswer here has no initial value, so it is null until set.
     */
    public boolean isright;
    public String studentAnswer;
    /**
     * SgttagItem and Tags both implement Serializable, so these fields can go through Java
     * serialization with the item.
     */
    public List<SgttagItem> sgttaglist;
    public long spendtime;
    public Tags tags;
    public int requireprocess;
    public List<PicAndVoiceItem> writeprocess;

    public boolean teachervisible;
    public int showview;

    public String videourl;

    public String answer;
    public String explanation;
}
