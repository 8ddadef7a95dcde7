/*
 * Collects subject, grade, textbook version, volume and unit ids as strings, then puts them into a
 * fresh map under the "m_getbootunit_lesson" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchStuYjLessoninput extends BaseInput {

	public String subjectid;
	public String gradeid;
	public String textbookverid;
	public String textbookvolid;
	public String textbookunitid;

	@Override
	public Map toMap() {
		// HashMap accepts null values, so a field that was never set still appears as a key,
		// mapped to null.
		Map map = new HashMap();
		map.put("action", "m_getbootunit_lesson");
		map.put("subjectid", subjectid);
		map.put("gradeid", gradeid);
		map.put("textbookverid", textbookverid);
		map.put("textbookvolid", textbookvolid);
		map.put("textbookunitid", textbookunitid);
		return map;
	}

}
