/*
 * Serializable holder that identifies one question in a task by question id, type, task id,
 * position and ratio, along with a list of string maps. It has no logic.
 */
package edu.evbetra.student.module.task.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudentOneQuestionInfo implements Serializable {
    public List<Map<String, String>> wkps;
    public long qid;
    public String type;
    public long taskId;
    public int position;
    public double ratio;
}
