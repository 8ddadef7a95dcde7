/*
 * Builds the set_student_video_view_num request for one video view. The video type, subject, task
 * and lesson are fixed at construction, and all five values, action included, go to the helper by
 * matching array position.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * StudentVideoViewNumInput.java
 * 学生看视频接口
 */
public class StudentVideoViewNumInput extends BaseInput {


    /**
     * Its constants are the video_type strings that callers pass in, and the annotation marks the
     * field and the constructor parameter that hold them.
     */
    public @interface ViewType {
        //有机课堂
        String YJ_LESOON = "yjlesson";
        //错题精讲
        String WRONG_QUESTION = "question";
        //微课程(分享的视频)
        String SHARELESSON = "sharelesson";
        String QUESTION = "question";
        //薄弱知识点
        String WEAK_KNOWLEDGE = "weakknowledge";
    }

    private final String action;
    @ViewType
    private final String video_type;
    //题目id或课程id
    private final Long task_id;
    //学科id
    private final Integer subject_id;
    //分享视频id
    private final Long lesson_id;

    /**
     * task_id and lesson_id are Long objects and subject_id is an Integer, so any of them may be
     * passed as null and reach the helper that way.
     */
    public StudentVideoViewNumInput(Long task_id, Integer subject_id, @ViewType String video_type, Long lesson_id) {
        this.action = "set_student_video_view_num";
        this.lesson_id = lesson_id;
        this.task_id = task_id;
        this.subject_id = subject_id;
        this.video_type = video_type;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "video_type", "subject_id", "task_id", "lesson_id"},
            new Object[]{action, video_type, subject_id, task_id, lesson_id});
    }
}
