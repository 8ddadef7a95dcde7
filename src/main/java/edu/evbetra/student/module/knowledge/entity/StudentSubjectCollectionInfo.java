/*
 * Holds a subject's name, id, avatar string and Bitmap icon, with counts of tasks, received items,
 * and total, wrong and correct questions.
 */
package edu.evbetra.student.module.knowledge.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class StudentSubjectCollectionInfo implements Serializable{

    public String name;
    public Bitmap icon;
    public int tasks_num;
    public int recv_num;
    public int questiontotal;
    public int subjectid;
    public int questionwrong;
    public int questioncorrect;
    public String  avatar;
}
