/*
 * Builds the form map that saves and submits a result for a task of another kind. The constructor
 * fixes the action, the submit flag and the summary, and toMap sends these along with the task id,
 * the result string and the task type.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.task.entity.TaskType;

import java.util.Map;

public class SaveOtherTaskInput extends BaseInput {
    private Long taskid;
    private String action;
    private String result;
    private String summary;
    private String submit;
    @TaskType
    private int task_type;

    public SaveOtherTaskInput(Long taskid, String result,@TaskType int task_type) {
        this.taskid = taskid;
        this.result = result;
        this.task_type=task_type;
        action = "task_other_save_result";
        // submit is held as the string "true", not as a boolean.
        submit = "true";
        // The summary is always this JSON, with correct and wrong both 0, whatever the result
        // string holds.
        summary = "{\"correct\":0,\"wrong\":0}";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                , "taskid"
                , "result"
                ,"submit"
                ,"summary"
                ,"task_type"
        }, new Object[]{
                action
                , taskid
                , result
                ,submit
                ,summary
                ,task_type
        });
    }
}
