/*
 * Holds a count of five per line and a picture folder path on external storage, built once when
 * the class loads.
 */
package edu.evbetra.student.module.task.entity;

import android.os.Environment;

public class Config {
	public static final int COUNT_PER_LINE = 5;
	public static String PIC_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/OpenNoteScanner";
}
