/*
 * Builds the parameters for assigning an exam-type task from a question list string, recipients,
 * name, description and a suggested time.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布作业
 */
public class PublishHomeworkInput {
    public String questionlist; //{"data":[{qid:'2',type:'choice'},{qid:'5',type:'blanfill'}]}
    public String recipients;
    public String name; //作业名称
    public String desc; //说明
    public int suggestspendtime;

    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "asign_exam_task");
        // String fields go in as is; HashMap accepts null values, so an unset field becomes a key
        // mapped to null.
        params.put("questionlist", questionlist);
        params.put("recipients", recipients);
        params.put("name", name);
        params.put("desc", desc);
        params.put("suggestspendtime", String.valueOf(suggestspendtime));
        return params;
    }
}
