/*
 * Builds a "set_student_video_view_num" request from a task id, subject id and video type fixed in
 * the constructor; toMap sends these together with the action.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/**
 * 上传视频观看次数
 */

public class StudentVideoViewNumInput extends BaseInput {

    private String action;
    private Long task_id;
    //科目
    private Integer subject_id;
    //视频来源
    private String video_type;

    /**
     * The annotation marks video_type as one of the ViewType strings; the value is stored without
     * any check.
     */
    public StudentVideoViewNumInput( Long task_id,Integer subject_id, @ViewType String video_type) {
        action = "set_student_video_view_num";
        this.task_id = task_id;
        this.subject_id = subject_id;
        this.video_type = video_type;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action","video_type",
                "subject_id","task_id"},
                new Object[]{action,video_type, subject_id, task_id});
    }

    /**
     * QUESTION and WRONG_QUESTION hold the same string "question", so both produce identical
     * requests.
     */
    public @interface ViewType {
        String QUESTION = "question";

        String YJ_LESOON = "yjlesson";

        String WRONG_QUESTION = "question";

        String WEAK_KNOWLEDGE = "weakknowledge";
    }
}
