/*
 * Builds a request for one student's detail on one task; taskid stays null until the caller sets
 * it, and toMap sends it with the fixed action.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class TaskDetailInput extends BaseInput {
    public String action;
    public Long taskid;

    public TaskDetailInput() {
        super();
        action = "get_one_student_one_task_detail_info";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "taskid"}, new Object[]{action, taskid});
    }
}
