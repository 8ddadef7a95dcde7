/*
 * Serializable contract for a list of questions indexed by position: count, id-to-position lookup,
 * and the type, id and question at each position.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.task.entity.RQuestoin;

import java.io.Serializable;

public interface QuestionDetailProvider extends Serializable {
    int getCount();
    int indexOfId(long id);
    String getType(int position);
    long getId(int position);
    RQuestoin getQuestion(int position);
}
