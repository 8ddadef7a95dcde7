/*
 * Builds a map holding only the fixed action list_hasnew_subject; it takes no other parameters.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class ListHasnewSubjectInput extends BaseInput{
    private String action;

    public ListHasnewSubjectInput() {
        this.action = "list_hasnew_subject";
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
