/*
 * Serializable wrapper around a list of QuestionItem entries named questionlist.
 */
package edu.evbetra.student.module.task.entity;

import java.io.Serializable;
import java.util.List;

public class HomeworkQuestions2 implements Serializable {

    public List<QuestionItem> questionlist;

}
