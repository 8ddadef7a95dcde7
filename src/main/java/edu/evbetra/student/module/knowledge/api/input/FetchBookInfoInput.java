/*
 * Builds a request map whose single entry is the action "list"; the input carries no fields of its
 * own.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchBookInfoInput extends BaseInput{
	
	
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "list");
		return map;
	}
}
