/*
 * Builds add_task parameters with tasktype fixed to lesson, naming the lesson by its long id, with
 * description, recipients and suggested time.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送课后作业
 */
public class PublishLessonHomeWorkInput {
    public long lessonid;
    public String recipients;
    public String desc;
    public int suggestspendtime;

    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "add_task");
        params.put("tasktype", "lesson");
        params.put("lessonid", String.valueOf(lessonid));
        params.put("desc", desc);
        params.put("recipients", recipients);
        // An unset suggestspendtime goes as "0", as does an unset lessonid.
        params.put("suggestspendtime", String.valueOf(suggestspendtime));
        return params;
    }
}
