/*
 * Builds the query map for one task's detail for the current student. The action is fixed, and
 * callers set the public taskid field.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TaskDetailInput extends BaseInput {
    public String action;
    public Long taskid;


    public TaskDetailInput() {
        action = "get_one_student_one_task_detail_info";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                , "taskid"
        }, new Object[]{
                action
                , taskid
        });
    }
}
