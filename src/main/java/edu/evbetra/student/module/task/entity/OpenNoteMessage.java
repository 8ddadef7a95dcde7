/*
 * Pairs a command string with an arbitrary payload object; the constructor sets both, and the
 * setters can replace them later.
 */
package edu.evbetra.student.module.task.entity;

public class OpenNoteMessage {

	private String command;
	private Object obj;

	public OpenNoteMessage(String cm, Object object) {
		setObj(object);
		setCommand(cm);
	}

	public String getCommand() {
		return command;
	}

	public Object getObj() {
		return obj;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
