/*
 * Holds question lists as nested lists of untyped objects under questionlist.
 */
package edu.evbetra.student.module.task.entity;

import java.util.ArrayList;
import java.util.List;

public class QuestionList {

	public List<ArrayList<Object>> questionlist;

}
