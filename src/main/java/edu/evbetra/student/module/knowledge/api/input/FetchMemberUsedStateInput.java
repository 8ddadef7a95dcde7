/*
 * Builds a request map holding only the action "listinuseandunusedsubjects"; no other parameters
 * are sent.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchMemberUsedStateInput extends BaseInput{
	
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "listinuseandunusedsubjects");
		return map;
	}
}
