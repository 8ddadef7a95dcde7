/*
 * Response holder with retcode, msg and a retlist of StudentOneSubChartDataInfo entries.
 */
package edu.evbetra.student.module.main.entity;

import java.util.List;

public class StudentCollectionOneSubChartDataInfo {
    public int retcode;
    public String msg;
    public List<StudentOneSubChartDataInfo> retlist;
}
