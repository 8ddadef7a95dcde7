/*
 * Holds a list of QuestionItem entries together with two integer flags, couldtry and couldview,
 * with no logic.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.task.entity.QuestionItem;

import java.util.List;

public class SimilarQuestion extends BaseResponse {
    public int couldtry;
    public int couldview;

    public List<QuestionItem> questionlist;

}
