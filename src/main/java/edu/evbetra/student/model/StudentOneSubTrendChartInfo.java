package edu.evbetra.student.model;

/**
 * 分析能力
 */
public class StudentOneSubTrendChartInfo {
}
