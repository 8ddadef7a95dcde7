/*
 * Builds the query map for a task's basic information from the task id passed in, with the action
 * get_task_info.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TaskInfoInput extends BaseInput {
    private long taskid;
    private String action;

    public TaskInfoInput(long taskid) {
        this.taskid = taskid;
        action = "get_task_info";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                , "taskid"
        }, new Object[]{
                action
                ,taskid
        });
    }
}
