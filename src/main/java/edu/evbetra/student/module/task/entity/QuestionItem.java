/*
 * One question as listed in a homework, exposing its fields through IQuestion and answering
 * processRequired from a raw requireprocess value.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.ArrayList;

public class QuestionItem implements IQuestion,RequireProcess{

	public String content;
	public int subjectid;
	public Object listenurl;
	public String answer;
	public String explanation;
	public String type;
	public long id;
	public int choicecount;
	public String videourl;
	public String name;
	public int blankcount;
	public int level;
	public int retcode;
	/**
	 * Kept as Object, so the parsed value is handed unchanged to HomeworkUtils.isChecked, which
	 * decides how to read it.
	 */
	private Object requireprocess;
	public boolean teachervisible;
	public ArrayList<Sgttaglist> sgttaglist;

	@Override
	public boolean processRequired(int processType) {
		return HomeworkUtils.isChecked(requireprocess, processType);
	}





	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getExplanation() {
		return explanation;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public int getSubjectId() {
		return subjectid;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getVideourl() {
		return videourl;
	}
}
