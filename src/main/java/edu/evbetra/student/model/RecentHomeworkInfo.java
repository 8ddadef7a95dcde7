/*
 * Response model for the recent-homework request: a return code plus one entry per subject, each
 * with its id, name, avatar JSON string, new-item flag and latest tasks.
 */
package edu.evbetra.student.model;

import java.util.List;

public class RecentHomeworkInfo {

	public int retcode;

	public List<RetlistBean> retlist;

	public static class RetlistBean {
		/**
		 * id : 59
		 * name : 语文
		 * avatar : {"yj_zt": "", "icon": "", "icon_unset": "", "yj_member": ""}
		 * hasnew : 0
		 * latesttasks : []
		 */

		public long id;
		public String name;
		public String avatar;

		public int hasnew;
		public List<Latesttasks> latesttasks;
	}

	public class SubjectAvatar {
		public String icon;

		public String icon_unset;

		public String yj_member;
	}


}
