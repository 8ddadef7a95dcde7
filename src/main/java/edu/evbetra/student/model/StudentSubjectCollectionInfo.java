/*
 * Serializable per-subject collection summary: ids and names, received and total task counts,
 * question correct, wrong and total counts, and a Bitmap icon.
 */
package edu.evbetra.student.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 某个科目的作业收藏信息
 */
public class StudentSubjectCollectionInfo implements Serializable {

    public int subjectid;
    public String avatar;
    public String name;
    public int    recv_num;
    public int    tasks_num;
    public int    questioncorrect;
    public int    questionwrong;
    public int    questiontotal;

    /**
     * 科目的头标识
     */
    public Bitmap icon;

}
