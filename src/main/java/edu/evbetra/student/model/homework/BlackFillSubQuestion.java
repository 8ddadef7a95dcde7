/*
 * Fill-in-the-blank sub-question with no behaviour of its own: grading, timing and serialization
 * all come from AbsSubQuestion.
 */
package edu.evbetra.student.model.homework;

import java.util.List;

/**
 * 填空题
 */
public class BlackFillSubQuestion extends AbsSubQuestion {

    public BlackFillSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswer, List<String> opts,
                                String title, boolean requireProcess) {
        super(level, ctype, qtype, num, rightAnswer, opts, title, requireProcess);
    }

}
