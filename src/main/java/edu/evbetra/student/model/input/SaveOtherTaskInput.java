/*
 * Builds a task result submission for a given task type. The constructor stores taskid, result and
 * task_type and fixes action, submit and summary, so every instance is sent with submit "true".
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;
import edu.evbetra.student.model.TaskType;

import java.util.Map;

public class SaveOtherTaskInput extends BaseInput {
    private @TaskType int task_type;
    private String action;
    private Long taskid;
    private String result;
    private String submit;
    private String summary;

    /**
     * @param taskid 任务ID
     * @param result 任务结果
     * @param task_type 任务类型
     */
    public SaveOtherTaskInput(Long taskid, String result, @TaskType int task_type) {
        this.taskid = taskid;
        this.result = result;
        this.task_type = task_type;
        action = "task_other_save_result";
        submit = "true";
        // A fixed JSON object with correct and wrong both 0, sent whatever result holds.
        summary = "{\"correct\":0,\"wrong\":0}";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "taskid", "result", "submit", "summary","task_type"},
                     new Object[]{action, taskid, result, submit, summary, task_type});
    }
}
