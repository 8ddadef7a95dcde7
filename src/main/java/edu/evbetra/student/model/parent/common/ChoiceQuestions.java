/*
 * Wraps a list of choice items together with a return code, reached through getters and setters.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;
import java.util.List;

public class ChoiceQuestions implements Serializable {

    /**
     * The list is stored and returned by reference, without a copy.
     */
    private List<ChoiceItem> questionlist;
    private int retcode;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public List<ChoiceItem> getQuestionlist() {
        return questionlist;
    }

    public void setQuestionlist(List<ChoiceItem> questionlist) {
        this.questionlist = questionlist;
    }


}
