/*
 * Asks for the units of a textbook chosen by grade, version, volume and subject. Each value is
 * copied into a new map under the "getbookunit" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QueryBookChapterInput extends BaseInput {
	
	public String gradeid;
	public String verid;
	public String volid;
	public String subjectid;
	
	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "getbookunit");
		map.put("gradeid", gradeid);
		map.put("verid", verid);
		map.put("volid", volid);
		map.put("subjectid", subjectid);
		return map;
	}

}
