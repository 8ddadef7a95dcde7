/*
 * Builds a map holding only the fixed action getpendingnum; it takes no other parameters.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class PaperPendinginput extends BaseInput{
    private String action;

    public PaperPendinginput() {
        this.action = "getpendingnum";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
        }, new Object[]{
                action
        });
    }
}
