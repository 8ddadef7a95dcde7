/*
 * Wraps a list of blank-fill items together with a return code, reached through getters and
 * setters.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;
import java.util.List;

public class BlankFills implements Serializable {
    /**
     * The getter returns the same list it holds, so changes made through it show up here.
     */
    private List<BlankFillItem> questionlist;

    public List<BlankFillItem> getQuestionlist() {
        return questionlist;
    }

    public void setQuestionlist(List<BlankFillItem> questionlist) {
        this.questionlist = questionlist;
    }

    private int retcode;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
}
