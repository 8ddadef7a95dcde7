/*
 * Status and result queries for a question; Question implements collectResult and leaves the rest
 * to its subclasses.
 */
package edu.evbetra.student.module.task.entity;

import java.util.List;

public interface IQuestionStatus {
	boolean allRight();

	boolean allSubject();

	List<Object> collectResult();

	double getCorrectRate();

	Object getResult();

	Object getSummary();

	boolean subjectable();
}
