/*
 * Builds add_task parameters with tasktype fixed to exam, so the exam named by examid goes to the
 * given recipients.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 相同任务推送
 */
public class PublishSameHomeWorkInput {
    public long examid;
    public String recipients;
    public String desc;
    public int suggestspendtime;

    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "add_task");
        params.put("recipients", recipients);
        params.put("desc", desc);
        // Shares the action with PublishLessonHomeWorkInput; only tasktype and the id key tell the
        // two apart.
        params.put("tasktype", "exam");
        params.put("examid", String.valueOf(examid));
        params.put("suggestspendtime", String.valueOf(suggestspendtime));
        return params;
    }
}
