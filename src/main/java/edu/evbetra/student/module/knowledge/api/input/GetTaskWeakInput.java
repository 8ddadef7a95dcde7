/*
 * Wraps one task id in a "get_task_weak" request, with both values set once in the constructor.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class GetTaskWeakInput extends BaseInput {

    private String action;

    private long taskid;

    /**
     * No setters exist, so every instance keeps the action and task id it was created with.
     */
    public GetTaskWeakInput(long taskid) {
        this.taskid = taskid;
        this.action = "get_task_weak";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "taskid"}, new Object[]{action, taskid});
    }
}
