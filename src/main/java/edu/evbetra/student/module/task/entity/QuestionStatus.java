/*
 * Deprecated holder of a question id and level that answers processRequired through
 * HomeworkUtils.isChecked, the same way QuestionItem does.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.utils.HomeworkUtils;


@Deprecated
public class QuestionStatus implements RequireProcess{
	public long id;
	public long level;



	Object requireprocess;

	@Override
	public boolean processRequired(int processType) {
		return HomeworkUtils.isChecked(requireprocess, processType);
	}

}
