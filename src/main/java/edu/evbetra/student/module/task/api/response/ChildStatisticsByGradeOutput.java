/*
 * Data holder for per-grade statistics, with all values in one nested Data record of counts, an
 * average ratio and a single WeakItem; no methods run on it.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.student.module.main.entity.BaseResponse;

public class ChildStatisticsByGradeOutput extends BaseResponse
{

    /**
     * Stays null until set, so readers must check it before reading any count.
     */
    public Data  data;

    public static class Data
    {
        public double     avg_radio;

        public int        correct_count;

        public int        exam_task_count;

        public int        lesson_task_count;

        public WeakItem   max_count_knowledge_point;

        public int        knowledge_point_count;

        public int        preview_task_count;

        public int        question_video_view_num;

        public int        reviseret_count;

        public int        wrong_count;

        public int        weakknowledge_video_view_num; // 弱点浏览视频个数

        public int        yjlesson_video_view_num;      // 移教视频个数的

    }
}
