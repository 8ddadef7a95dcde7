/*
 * Builds a map whose only key is action, stored as given even when null.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class ArticleClassifyInput {

	public String action;

	public Map toMap() {
		Map map = new HashMap();
		map.put("action", action);
		return map;
	}

}
