/*
 * Serializable wrapper holding a homework's list of question items.
 */
package edu.evbetra.student.model.homework;

import java.io.Serializable;
import java.util.List;

public class HomeworkQuestions2 implements Serializable {

    public List<QuestionItem> questionlist;
}
