/*
 * Builds the preview request for a task as either a one-lesson preview or a homework preview. The
 * action constant chosen through the two setters decides which.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class HomeworkPreviewInput extends BaseInput {
    public static final String ACTION_ONE_LESSON = "m_get_task_lesson_preview_data";
    public static final String ACTION_HOMEWORK = "m_get_task_exam_preview_data";
    public long taskid;
    @Deprecated
    public long examid;
    @Deprecated
    public long lessonid;

    /**
     * Stays null until one of the setters is called. toMap puts it in as is, so call a setter
     * first.
     */
    public String action;

    public void setOneLessonAction() {
        this.action = ACTION_ONE_LESSON;
    }

    public void setHomeworkAction() {
        this.action = ACTION_HOMEWORK;
    }

    /**
     * Sends only action and taskid; examid and lessonid are not included. It does not use the
     * inherited filtering helper, so an unset taskid is sent as "0".
     */
    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("taskid", String.valueOf(taskid));
        return map;
    }
}
