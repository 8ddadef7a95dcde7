/*
 * Plain holder pairing a title with its content string.
 */
package edu.evbetra.student.module.task.entity;

public class Knowledge {
	public String content;
	public String title;
}
