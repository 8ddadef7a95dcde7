/*
 * Holds one question's data in fields named after its response keys. processRequired answers
 * whether a process flag applies by passing the untyped requireprocess value and the flag to
 * DataConverter.isProcessRequired.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.Sgttaglist;
import edu.evbetra.student.model.parent.common.Tags;

import java.util.ArrayList;

public class QuestionItem implements RequireProcess {
    public String answer;
    public String content;
    public String explanation;
    public String name;
    public String videourl;
    public String type;
    public boolean teachervisible;
    public Tags tags;
    public Object listenurl;
    public ArrayList<Sgttaglist> sgttaglist;
    /**
     * Private and untyped, so code outside this class reads it only through processRequired.
     */
    private Object requireprocess;
    public long id;
    public int level;
    public int subjectid;
    public int retcode;
    public int choicecount;
    public int blankcount;

    @Override
    public boolean processRequired(int flag) {
        return DataConverter.isProcessRequired(requireprocess, flag);
    }
}
