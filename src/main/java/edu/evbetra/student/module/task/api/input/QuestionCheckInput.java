/*
 * Builds the query map that asks for the result of one question in a task, using values fixed at
 * construction.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QuestionCheckInput extends BaseInput {
    private String action;
    private long taskid;
    private String qtype;
    private long qid;
    private int index;

    public QuestionCheckInput(long taskid, String qtype, long qid, int index) {
        action = "get_task_student_question_result";
        this.taskid = taskid;
        this.qtype = qtype;
        this.qid = qid;
        this.index = index;
    }

    @Override
    public Map<String, String> toMap() {
        // Every value is turned into a string here. An index of 0 is still sent as "0", whereas
        // QuestionSubmitCheckInput leaves index out when it is 0.
        HashMap<String,String> maps = new HashMap<>();
        maps.put("action",action);
        maps.put("taskid", String.valueOf(taskid));
        maps.put("qtype",qtype);
        maps.put("qid", String.valueOf(qid));
        maps.put("index", String.valueOf(index));
        return maps;
    }
}
