/*
 * Builds the getpapertaskstatus request for one paper task. Both fields are private and set only
 * in the constructor, so each instance always sends the id it was built with.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class PaperTaskStatusInput extends BaseInput {
    private String action;
    private String papertaskid;


    public PaperTaskStatusInput(String papertaskid) {
        this.papertaskid = papertaskid;
        this.action = "getpapertaskstatus";
    }

    @Override
    public Map toMap() {

        return toMap(new String[]{
                "action", "papertaskid"},
                new Object[]{action, papertaskid});
    }
}
