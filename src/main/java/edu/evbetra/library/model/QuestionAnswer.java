package edu.evbetra.library.model;

import java.util.ArrayList;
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

		/**
		 * The correct answers as a new list that may be added to. With a placeholder the answers
		 * stay hidden: the list holds the placeholder once per answer, and at least once per
		 * student answer, so that a hidden list never has fewer entries than the student gave.
		 */
		public List<String> getCorrect(String placeholder, List<String> studentAnswers) {
			List<String> result = new ArrayList<>();
			if (correct != null) {
				result.addAll(correct);
			}
			if (placeholder != null) {
				int count = Math.max(result.size(), studentAnswers == null ? 0 : studentAnswers.size());
				result.clear();
				for (int i = 0; i < count; i++) {
					result.add(placeholder);
				}
			}
			return result;
		}
	}
}
