/*
 * Builds the save_my_yijiao_lesson_question_num request from values fixed at construction. Every
 * field is final, so one instance describes exactly one save.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class SaveMyYijiaoLessonQuestionNum extends BaseInput {
    /*
    保存unit对应的做过的题的个数
    params:
            subject_id: 科目id
            question_num: 做的试题数量
            unit: 对应题目的unit识别号
        level: 对应题目的难度
        all_correct: 此次做的题是否全对
    */
    private final String action = "save_my_yijiao_lesson_question_num";

    private final int question_num;
    private final String unit;
    private final Integer level;
    private final int subject_id;
    private final Integer all_correct;

    /**
     * The parameter order is subject_id, question_num, unit, level, all_correct. This differs from
     * both the field order and the key order in toMap, so callers must pass arguments carefully by
     * position.
     */
    public SaveMyYijiaoLessonQuestionNum(int subject_id, int question_num, String unit, Integer level, Integer all_correct) {
        this.question_num = question_num;
        this.subject_id = subject_id;
        this.unit = unit;
        this.level = level;
        this.all_correct = all_correct;
    }

    @Override
    public Map toMap() {
        // The primitive question_num and subject_id always have a value, while level and
        // all_correct may be null.
        return toMap(new String[]{"action", "question_num", "subject_id", "unit", "level", "all_correct"},
            new Object[]{action, question_num, subject_id, unit, level, all_correct});
    }
}
