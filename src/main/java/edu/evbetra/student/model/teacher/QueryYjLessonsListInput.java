/*
 * Turns lesson search filters into a string-valued request map with the action fixed to m_search.
 * lastid is always sent, and every other filter is sent only when it differs from its unset value.
 */
package edu.evbetra.student.model.teacher;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class QueryYjLessonsListInput {
	public long lastid;
	public int onlysearchmine =-1; //-1 为无效
	public long createtimebefore;
	public long createtimeafter;
	public int numlimit;
	public String searchkeyword;

	public Map toMap() {
		Map map = new HashMap();
		map.put("action", "m_search");
		map.put("lastid", String.valueOf(lastid));
		// Here -1 marks "not set", so an onlysearchmine of 0 is still sent.
		if(-1 != onlysearchmine){
			map.put("onlysearchmine", String.valueOf(onlysearchmine));
		}
		// Zero means "not set" for both time bounds and for numlimit, so a time of exactly 0 can
		// never be sent as a filter.
		if(0 != createtimebefore){
			map.put("createtimebefore", String.valueOf(createtimebefore));
		}
		if(0 != createtimeafter){
			map.put("createtimeafter", String.valueOf(createtimeafter));
		}
		// TextUtils.isEmpty drops both a null keyword and "".
		if(!TextUtils.isEmpty(searchkeyword)){
			map.put("searchkeyword", String.valueOf(searchkeyword));
		}
		if(0 != numlimit){
			map.put("numlimit", String.valueOf(numlimit));
		}
		return map;
	}
}
