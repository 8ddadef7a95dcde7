/*
 * Response wrapper holding a return code, a message and one collection entry per subject.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 * 所有科目的作业收藏
 */
public class StudentAllSubjectCollectionInfo {

    public int retcode;
    public String msg;
    public List<StudentSubjectCollectionInfo> data;

}
