/*
 * Holds the details of one lesson and exposes them through the LessonTaskInfo getters it
 * overrides, plus plain setters. Most getters return their field unchanged. getVideoobjlist
 * instead passes the raw videoobjlist value to HomeworkUtils.parseVideoList on every call.
 * getChpater derives a short chapter label from the first chapter entry in sgttaglist_name.
 */
package edu.evbetra.student.module.knowledge.entity;

import android.text.TextUtils;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.utils.HomeworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YjLessonDetailInfo extends BaseResponse implements Serializable, LessonTaskInfo {
    private List<Integer> level_list;
    /**
     * Typed as Object so it can hold whatever value is assigned; the setter stores a String, and
     * getVideoobjlist parses it only when asked.
     */
    private Object videoobjlist;
    private String name;
    private List<ChapterInfo> sgttaglist_name;
    private String desc;
    private int quiztype;
    private String create_time;
    private ArrayList<Sgttaglist> sgttaglist;
    private int  showview;
    private int lessontype;
    private int subjectid;
    private String knowledgedesc;
    private String quizcontent;
    /**
     * couldview and couldtry are public fields with no accessors, so callers read and write them
     * directly.
     */
    public int couldview;
    public int couldtry;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getShowview() {
        return showview;
    }

    @Override
    public ArrayList<VideoInfo> getVideoobjlist() {
        // Nothing is cached, so each call parses again; a caller that needs the list several times
        // should keep the returned list.
        return HomeworkUtils.parseVideoList(videoobjlist);
    }

    public void setVideoobjlist(String videoobjlist) {
        this.videoobjlist = videoobjlist;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ChapterInfo> getSgttaglist_name() {
        return sgttaglist_name;
    }

    /**
     * Returns the text after the first ">>" in the first tag string of the first chapter. For
     * example, "Unit 1>>Lesson 2" gives "Lesson 2". Without ">>", the whole string is returned. A
     * null or empty list, a null or empty string list, or an empty first string gives "".
     */
    public String getChpater() {
        if (sgttaglist_name != null && sgttaglist_name.size() > 0) {
            ChapterInfo chapterInfo = sgttaglist_name.get(0);
            List<String> strings = chapterInfo.sgttag_string;

            if (strings != null && strings.size() > 0) {
                String chapter = strings.get(0);
                if (!TextUtils.isEmpty(chapter)) {
                    int sep = chapter.indexOf(">>");
                    // sep + 2 skips both characters of the separator, and only the first ">>"
                    // counts: "A>>B>>C" gives "B>>C", and "Unit 1>>" gives "".
                    return sep < 0 ? chapter : chapter.substring(sep + 2, chapter.length());
                }
            }
        }
        return "";
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getQuiztype() {
        return quiztype;
    }

    public void setQuiztype(int quiztype) {
        this.quiztype = quiztype;
    }

    @Override
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    @Override
    public ArrayList<Sgttaglist> getSgttaglist() {
        return sgttaglist;
    }

    public void setSgttaglist(ArrayList<Sgttaglist> sgttaglist) {
        this.sgttaglist = sgttaglist;
    }

    @Override
    public int getLessontype() {
        return lessontype;
    }

    public void setShowview(int showview) {
        this.showview = showview;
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
    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    @Override
    public String getQuizcontent() {
        return quizcontent;
    }

    public void setQuizcontent(String quizcontent) {
        this.quizcontent = quizcontent;
    }

    public List<Integer> getLevel_list() {
        return level_list;
    }
}
