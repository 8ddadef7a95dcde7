/*
 * Constant strings for notification kinds: new task, question check and two hasten kinds.
 */
package edu.evbetra.student.module.task.entity;

public  @interface NotificationType {
	String NEW_TASK = "newtask";

	String CHECK_QUESTION = "check_question";

	String HASTEN_TASK = "hastentask";

	String HASTEN_CORRECT = "hasten_correct";

}
