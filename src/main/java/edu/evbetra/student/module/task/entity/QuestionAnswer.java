package edu.evbetra.student.module.task.entity;

import java.util.List;


/**
 * Data holder; subcontent carries title, correct answers and options.
 */
public class QuestionAnswer {

	public int num;
	public int qtype;
	public Sub subcontent;

	public static class Sub {

		public String title;
		public List<String> correct;
		public List<String> opts;

	}
}
