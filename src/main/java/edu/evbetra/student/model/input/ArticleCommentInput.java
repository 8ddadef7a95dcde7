/*
 * Builds article comment parameters; page is always sent, so an unset page goes out as "0".
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class ArticleCommentInput {
	public String action;
	public int resource_id;
	public int page;

	public Map toMap() {
		Map map = new HashMap();
		map.put("action", action);
		map.put("resource_id", String.valueOf(resource_id));
		map.put("page", String.valueOf(page));
		return map;
	}
}
