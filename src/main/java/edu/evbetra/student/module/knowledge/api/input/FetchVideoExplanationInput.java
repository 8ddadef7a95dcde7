/*
 * Builds a "getpklessons" request from a knowledge point id and a subject id.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchVideoExplanationInput extends BaseInput{
	
	public String kpid;
	public int subjectid;
	
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "getpklessons");
		map.put("kpid", kpid);
		// subjectid is a primitive int, so it is sent as text and becomes "0" when it was never
		// assigned.
		map.put("subjectid", String.valueOf(subjectid));
		return map;
	}
}
