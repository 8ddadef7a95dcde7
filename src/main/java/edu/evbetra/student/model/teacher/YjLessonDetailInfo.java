/*
 * Holds one lesson's details in private fields and exposes them through the LessonTaskInfo
 * getters, so other code can read this lesson through that interface. Most getters return the
 * stored value directly. Two are different: the video list is kept as an untyped object and
 * converted by DataConverter each time it is read, and getChpater pulls a chapter name out of the
 * first chapter tag string. Because the class is Serializable, every non-null field's value must
 * also be serializable for the object to be written.
 */
package edu.evbetra.student.model.teacher;

import android.text.TextUtils;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.ChapterInfo;
import edu.evbetra.student.model.LessonTaskInfo;
import edu.evbetra.student.model.parent.common.Tags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YjLessonDetailInfo implements LessonTaskInfo,Serializable {

	private int showview;
	private String create_time;
	private String quizcontent;
	private int lessontype;
	private int retcode;
	/**
	 * Stored untyped, and converted by DataConverter on each call to getVideoobjlist with no
	 * caching.
	 */
	private Object videoobjlist;
	private int quiztype;
	private String desc;
	private String name;
	private String knowledgedesc;
	private int subjectid;
	private Tags tags;
	/**
	 * sgttaglist_name is a separate list of ChapterInfo objects; only getChpater reads it, and it
	 * has no accessor here.
	 */
	private ArrayList<Sgttaglist> sgttaglist;
	private List<ChapterInfo> sgttaglist_name;

	/**
	 * Returns the held list itself, so any changes a caller makes to it show up in this object.
	 */
	@Override
	public ArrayList<Sgttaglist> getSgttaglist() {
		return sgttaglist;
	}

	public void setSgttaglist(ArrayList<Sgttaglist> sgttaglist) {
		this.sgttaglist = sgttaglist;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Tags getTags() {
		return tags;
	}

	public void setTags(Tags tags) {
		this.tags = tags;
	}

	@Override
	public int getLessontype() {
		return lessontype;
	}

	public void setLessontype(int lessontype) {
		this.lessontype = lessontype;
	}

	@Override
	public String getKnowledgedesc() {
		return knowledgedesc;
	}

	public void setKnowledgedesc(String knowledgedesc) {
		this.knowledgedesc = knowledgedesc;
	}

	@Override
	public int getQuiztype() {
		return quiztype;
	}

	public void setQuiztype(int quiztype) {
		this.quiztype = quiztype;
	}

	@Override
	public String getQuizcontent() {
		return quizcontent;
	}

	public void setQuizcontent(String quizcontent) {
		this.quizcontent = quizcontent;
	}

	@Override
	public ArrayList<VideoInfo> getVideoobjlist() {
		return DataConverter.toVideoInfoList(videoobjlist);
	}

	/**
	 * The String stored here is the raw value that is later handed to DataConverter.
	 */
	public void setVideoobjlist(String videoobjlist) {
		this.videoobjlist = videoobjlist;
	}

	@Override
	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	@Override
	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}


	@Override
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public int getShowview() {
		return showview;
	}

	public void setShowview(int showview) {
		this.showview = showview;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 *
	 * 章节列表信息
	 *
	 */
	public static class Sgttaglist implements Serializable {

		/**
		 * Unlike the outer class, these fields are public and are read and filled directly.
		 */
		public int gradeid;
		public long id;
		public int subjectid;
		public int textbookid;
		public String textbookunitid;
		public int textbookverid;
		public int textbookvolid;
	}

	// 取第一个章节标签中第一个 ">>" 之后的文字
	public String getChpater(){
		List<ChapterInfo> sgttaglist_name = this.sgttaglist_name;
		// A missing sgttaglist_name is treated as an empty list.
		if(sgttaglist_name != null && sgttaglist_name.size() >0){
			// Only the first ChapterInfo and its first string are checked, so later tags are
			// ignored even when the first one is empty.
			List<String> sgttag_string = sgttaglist_name.get(0).sgttag_string;
			if(sgttag_string != null && sgttag_string.size()> 0){
				String s = sgttag_string.get(0);
				if (!TextUtils.isEmpty(s)){
					// With no ">>", the whole tag is returned: "a>>b" gives "b",
					// "abc" gives "abc".
					int sep = s.indexOf(">>");
					// sep+2 skips both characters of the separator. A tag ending in ">>", such as
					// "a>>", gives "", and "a>>b>>c" gives "b>>c".
					return sep < 0 ? s : s.substring(sep+2,s.length());
				}
			}
		}
		// Every missing or empty case ends here, so callers get "" and never null.
		return "";
	}
}
