/*
 * Collects per-question correct or wrong marks for a task and sends them as one JSON string. The
 * constructor picks both the action and the name of the form field that carries the marks, based
 * on the task type. put fills a two-level map, question id to index to mark, and toMap serializes
 * that map with Gson under the chosen field name.
 */
package edu.evbetra.student.module.task.api.input;

import com.google.gson.Gson;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class TaskLessonCorrectResultInput extends BaseInput {

    public String action;
    public long taskid;
    public int taskType;
    public int subjectid;
    private String resultKey;
    public Map<String,Map<String,Integer>> results;


    public @interface QuestionStatus {

        int CORRECT = 1;
        int WRONG = 0;

    }

    /**
     * Types 1, 2, 3, 6 and 7 are handled. Any other type leaves action and resultKey null, so the
     * map would then hold a null key.
     */
    public TaskLessonCorrectResultInput(int taskType) {
        this.taskType = taskType;
        if (taskType == 1) { //考试
            action = "task_exam_correct_result";
            resultKey = "examresult";
        } else if (taskType == 2) { //视频
            action = "task_lesson_correct_result";
            resultKey = "lessonresult";
        } else if (taskType == 3 || taskType==6 || taskType==7) {
            action = "task_other_correct_result";
            resultKey = "result";
        }
    }

    private String toJson(Map<String,Map<String,Integer>> result){
        return new Gson().toJson(result);
    }


    /**
     * Marks are grouped by question, so put("101", "2", 1) followed by put("101", "3", 0) yields
     * {"101":{"2":1,"3":0}}. Calling put again for the same pair overwrites the earlier mark.
     */
    public void put(String qidStr, String indexStr, @QuestionStatus int flag) {
        if (results == null) {
            results = new HashMap<>();
        }
        Map<String, Integer> submap = results.get(qidStr);
        if (submap == null) {
            submap = new HashMap<>();
            results.put(qidStr, submap);
        }
        submap.put(indexStr, flag);
    }

    @Override
    public Map toMap() {
        // resultKey names the field; taskType 2, for example, sends the JSON under lessonresult.
        // If put was never called, results is null and Gson writes the string "null".
        return toMap(new String[]{
                "action",
                "taskid", "subjectid", resultKey
        }, new Object[]{
                action,
                taskid, subjectid, toJson(results)
        });
    }
}
