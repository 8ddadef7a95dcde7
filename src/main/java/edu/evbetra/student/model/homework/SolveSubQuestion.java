/*
 * A sub-question type that adds nothing to AbsSubQuestion and passes all eight constructor
 * arguments through unchanged.
 */
package edu.evbetra.student.model.homework;

import java.util.List;

public class SolveSubQuestion extends AbsSubQuestion {

    public SolveSubQuestion(int num, String title, int qtype, int flag, List<String> opts, List<String> rightAnswer, String ctype, boolean isFinished) {
        super(num, title, qtype, flag, opts, rightAnswer, ctype, isFinished);
    }
}
