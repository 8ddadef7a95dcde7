/*
 * Builds the query map for the status of one paper task, sending the action getpapertaskstatus and
 * the papertaskid string passed to the constructor.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class PaperTaskStatusInput extends BaseInput {
    private String papertaskid;

    private String action;

    public PaperTaskStatusInput(String papertaskid) {
        this.papertaskid = papertaskid;
        this.action = "getpapertaskstatus";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                ,"papertaskid"
        }, new Object[]{
                action
                ,papertaskid
        });
    }
}
