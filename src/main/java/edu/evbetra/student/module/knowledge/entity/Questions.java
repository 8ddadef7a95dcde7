/*
 * Wraps the question list stored under one key of OneLessonsDetailOutput.questions, and is
 * serializable.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.module.task.entity.QuestionItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Questions implements Serializable{

    public ArrayList<QuestionItem> questionlist;

}
