/*
 * Builds the form map for checking a question; callers set the public fields, and toMap always
 * sends the action check_question_process.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QuestionSubmitCheckInput extends BaseInput {
    public String action;
    public long taskid;
    public String qtype;
    public long qid;
    public int index;
    public String results;

    @Override
    public Map<String, String> toMap() {
        HashMap<String,String> maps = new HashMap<>();
        maps.put("action","check_question_process");
        maps.put("taskid", String.valueOf(taskid));
        maps.put("qtype",qtype);
        maps.put("qid", String.valueOf(qid));
        // index is only sent when set
        if (index != 0) {
            maps.put("index", String.valueOf(index));
        }
        // The results string is sent exactly as the caller set it, with no encoding applied here.
        maps.put("results",results);
        return maps;
    }
}
