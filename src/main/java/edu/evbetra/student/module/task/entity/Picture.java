/*
 * Describes one picture by its paths, barcode and recognition flags; getTaskId reads the task id
 * from the barcode.
 */
package edu.evbetra.student.module.task.entity;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Picture implements Serializable {

	public String img;
	public String local;
	public String barcode;
	public boolean failed;
	public boolean unRec;
	public int cormode;

	public int getTaskId() {
		// The whole barcode must match, so "123_45" gives 123 and "abc" gives -1; a null barcode
		// throws NullPointerException.
		Pattern pattern = Pattern.compile("(\\d+)_?(\\d*)");
		Matcher matcher = pattern.matcher(barcode);
		if (matcher.matches()) {
			return Integer.valueOf(matcher.group(1));
		} else {
			return -1;
		}
	}
}
