/*
 * Question result record implementing RequireProcess. processRequired passes the raw
 * requireprocess list and the point value to DataConverter.isRequired, which decides whether a
 * process is forced.
 */
package edu.evbetra.student.model;

import edu.evbetra.main.model.SubAnswer;
import edu.evbetra.student.utils.DataConverter;
import edu.evbetra.student.model.homework.RequireProcess;

import java.util.List;

public class UniversalResult implements RequireProcess{

	public int id;
	/**
	 * tags, result, qtype and listenurl are typed Object, so their JSON shape is not fixed here
	 * and readers must check types before casting.
	 */
	public Object tags;
	public Object result;
	//是否允许直接通过(包括一分钟强制解析)
	public boolean teachervisible;
	//是当dataPoint为2的时候表示是否发布
	public boolean is_published;
	//是当dataPoint为2的时候流程题对象
	public List<SubAnswer> answer;
	//兼容之前的版本为Double,新版本为null
	public List<Double> requireprocess;
	public Object qtype;

	public int subjectid;
	public String content;
	public Object listenurl;
	public String videourl;
	public int level;
	public String name;
	public List<?> sgttaglist;
	public String explanation;
	public int type;

	/**
	 * 返回ture,强制流程
	 */
	@Override
	public boolean processRequired( int point) {
//		0不需要审核 1 需要审核
		return DataConverter.isRequired((Object) requireprocess, point);
	}

}
