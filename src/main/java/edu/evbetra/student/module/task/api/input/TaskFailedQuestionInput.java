/*
 * Builds the query map for one task's failed questions for the current student; the action is
 * fixed, and callers set taskid.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TaskFailedQuestionInput extends BaseInput {
    public String action;
    public Long taskid;

    public TaskFailedQuestionInput() {
        action = "get_one_student_one_task_failed_question_info";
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
