/*
 * Fetches several lesson questions for one subject under the "m_getmany" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QueryStuLessonQuestionInput extends BaseInput {
	
	public String subjectid;
	/**
	 * The question id list arrives as one ready-made string and is sent unchanged.
	 */
	public String qidlist;
	
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "m_getmany");
		map.put("subjectid", subjectid);
		map.put("qidlist", qidlist);
		return map;
	}

}
