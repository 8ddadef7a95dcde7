/*
 * Response wrapper with a return code, a message and the per-task chart entries for one subject.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 *  获取某个科目的作业收藏信息
 */
public class StudentCollectionOneSubChartDataInfo {

    public int retcode;
    public String msg;
    public List<StudentOneSubChartDataInfo> retlist;
}
