/*
 * Builds a request that reports whether each question is correct for a task. The constructor picks
 * the action and the name of the result key from taskType. put fills a nested map, and toMap sends
 * that map as a Gson JSON string under the chosen key.
 */
package edu.evbetra.student.model.input;

import com.google.gson.Gson;

import edu.evbetra.student.model.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class TaskLessonCorrectResultInput extends BaseInput {
    public String action;
    public long taskid;
    public int subjectid;
    private String result;

    public int taskType;

    public Map<String, Map<String, Integer>> results;

    public @interface QuestionStatus {
        int WRONG = 0;
        int CORRECT = 1;
    }

    public TaskLessonCorrectResultInput(int taskType) {
        this.taskType = taskType;
        // taskType 1 maps to exam and 2 to lesson, while 3 and 6 share the "result" key; any other
        // value leaves action and result null.
        if (taskType == 1) {
            action = "task_exam_correct_result";
            result = "examresult";
        } else if (taskType == 2) {
            action = "task_lesson_correct_result";
            result = "lessonresult";
        } else if (taskType == 3 || taskType == 6) {
            action = "task_other_correct_result";
            result = "result";
        }
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "taskid", "subjectid", result},
                new Object[]{action, taskid, subjectid, toJson(results)});
    }

    private String toJson(Map<String, Map<String, Integer>> data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    /**
     * Creates the maps on first use and overwrites an earlier status for the same pair:
     * put("q1","s1",1) then put("q1","s2",0) yields {"q1":{"s1":1,"s2":0}}.
     */
    public void put(String qid, String sid, @QuestionStatus int status) {
        if (results == null) {
            results = new HashMap<>();
        }
        Map<String, Integer> idResult = results.get(qid);
        if (idResult == null) {
            idResult = new HashMap<>();
            results.put(qid, idResult);
        }
        idResult.put(sid, status);
    }
}
