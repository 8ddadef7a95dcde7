/*
 * Builds the query map for a task's diagnosis from the task id passed in; the action
 * get_task_diagnosis is fixed by the constructor.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TaskDiagnosisInput extends BaseInput{
    private long taskid;
    private String action;

    public TaskDiagnosisInput(long taskid) {
        this.taskid = taskid;
        action = "get_task_diagnosis";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                ,"taskid"
        }, new Object[]{
                action
                ,taskid
        });
    }
}
