/*
 * Serializable record that places one question in a task by taskId, position and qid, along with a
 * ratio, a type and a list of string maps.
 */
package edu.evbetra.student.model.homework;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudentOneQuestionInfo
        implements Serializable {
    public long taskId;
    public int position;
    public double ratio;
    public long qid;
    public String type;
    public List<Map<String, String>> wkps;
}
