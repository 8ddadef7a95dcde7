/*
 * Builds a preview request for a task; one of the two setters picks the action. Only action and
 * taskid go into the map, so lessonid and examid are never sent.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业解析
 */

public class HomeworkPreviewInput extends BaseInput {
    public static final String ACTION_HOMEWORK = "m_get_task_exam_preview_data";
    public static final String ACTION_ONE_LESSON = "m_get_task_lesson_preview_data";
    public String action;
    public long taskid;
    @Deprecated
    public long lessonid;
    @Deprecated
    public long examid;


    public void setOneLessonAction() {
        action = ACTION_ONE_LESSON;
    }

    public void setHomeworkAction() {
        action = ACTION_HOMEWORK;
    }

    public Map toMap() {
        Map map = new HashMap();
        // If neither setter has run, action is still null and goes out as null.
        map.put("action", action);
        map.put("taskid", String.valueOf(taskid));
        return map;
    }
}
