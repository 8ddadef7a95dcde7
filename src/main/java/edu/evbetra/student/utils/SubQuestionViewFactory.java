/*
 * Creates the answer view for one sub-question from its count, index and score-type mask.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.view.AnswerView;

public interface SubQuestionViewFactory {
    AnswerView createSubQuestionView(SubQuestion subQuestion, int count, int index, long scoreTypeMask);
}
