/*
 * Locates one sub-question within a paper by index and subIndex, holds both the Question and the
 * SubQuestion object, and always reports itself as a paper item to IDetailQuestion callers.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.IDetailQuestion;

import java.io.Serializable;

public class PaperQuestion implements IDetailQuestion, Serializable {
	public int index;
	public long id;
	public int subIndex;
	public Question mQuestion;
	public SubQuestion mSubQuestion;
	public boolean tcs;
	public double ratio;

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public double getRatio() {
		return ratio;
	}

	@Override
	public int getSubIndex() {
		return subIndex;
	}

	@Override
	public boolean isPaper() {
		return true;
	}

	@Override
	public boolean isTcs() {
		return tcs;
	}
}
