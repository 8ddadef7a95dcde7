/*
 * Response model for similar questions: return code, message, the couldview and couldtry counts,
 * and the list of question items.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.homework.QuestionItem;

import java.util.List;

public class SimilarQuestion {

	public int retcode;

	public String msg;
	//会见好题的数目
	public int couldview;
	//会做的题目个数
	public int couldtry;
	public List<QuestionItem> questionlist;
}
