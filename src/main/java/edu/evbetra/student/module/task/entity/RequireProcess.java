/*
 * Answers whether a given process type is required; QuestionItem and QuestionStatus implement it.
 */
package edu.evbetra.student.module.task.entity;

public interface RequireProcess {
	boolean processRequired(int processType);
}
