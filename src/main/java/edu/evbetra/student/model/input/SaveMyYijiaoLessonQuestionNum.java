/*
 * Saves a question count for a subject. The constructor fixes both ints, and toMap sends them with
 * a fixed action through BaseInput's matched key and value arrays.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/** 保存题目数量 */
public class SaveMyYijiaoLessonQuestionNum extends BaseInput {
    private String action = "save_my_yijiao_lesson_question_num";
    private int question_num;//	题目数量
    private int subject_id;//	科目ID

    /**
     * @param subject_id    科目ID
     * @param question_num 题目数量
     */
    public SaveMyYijiaoLessonQuestionNum(int subject_id, int question_num) {
        this.question_num = question_num;
        this.subject_id = subject_id;
    }

    @Override
    public Map toMap() {
        // Values are boxed ints whose order matches the keys, so question_num 5 pairs
        // "question_num" with 5.
        return toMap(new String[]{"action", "question_num", "subject_id"},
                     new Object[]{action, question_num, subject_id});
    }
}
