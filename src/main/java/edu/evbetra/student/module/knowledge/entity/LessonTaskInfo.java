/*
 * Gives a read-only view of a lesson or task: its name, lesson and quiz type codes, videos, tag
 * list, description texts, quiz content, show flag, creation time, subject id and a retcode.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.module.main.entity.Sgttaglist;

import java.util.ArrayList;
import java.util.List;

public interface LessonTaskInfo{


    int getLessontype();



    int getRetcode();



    String getName();



    List<VideoInfo> getVideoobjlist();



    int getQuiztype();



    ArrayList<Sgttaglist> getSgttaglist();



    String getKnowledgedesc();



    int getShowview();



    String getQuizcontent();



    String getDesc();



    String getCreate_time();

    int getSubjectid();

}
