/*
 * Builds a request parameter map whose single entry is the caller-set action, stored even when it
 * is null.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class QueryVersionTextBookInput {
	public String action;

	public Map toMap() {
		Map map = new HashMap();
		map.put("action", action);
		return map;
	}
}
