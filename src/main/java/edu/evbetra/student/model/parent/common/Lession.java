/*
 * Serializable lesson record with name, description, quiz content and type, knowledge text, a
 * video data string, lesson type, subject id, tag data and a return code. Every field is private
 * and reached only through a getter and setter pair that store and return the value as given, with
 * no checks. The getters for the list and Tags return the held references, so changes made through
 * them show up in this object. Unset ints read as 0 and unset references as null.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;
import java.util.List;

public class Lession implements Serializable {
    private String desc;
    private String name;
    /**
     * Quiz text is kept as a plain string, apart from the int quiztype that goes with it.
     */
    private String quizcontent;
    private int quiztype;
    private List<SgttagItem> sgttaglist;
    private String knowledgedesc;
    /**
     * Held as one String despite the list-like name, so callers must parse it themselves.
     */
    private String videoobjlist;
    /**
     * Has the same return-code role as in the other wrapper types.
     */
    private int retcode;
    private int lessontype;
    private int subjectid;
    /**
     * Shares the Tags type with ExamObj and both question item types.
     */
    private Tags tags;



    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public int getQuiztype() {
        return quiztype;
    }

    public void setQuiztype(int quiztype) {
        this.quiztype = quiztype;
    }

    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SgttagItem> getSgttaglist() {
        return sgttaglist;
    }

    /**
     * The list is stored by reference and not copied.
     */
    public void setSgttaglist(List<SgttagItem> sgttaglist) {
        this.sgttaglist = sgttaglist;
    }

    public String getQuizcontent() {
        return quizcontent;
    }

    public void setQuizcontent(String quizcontent) {
        this.quizcontent = quizcontent;
    }

    public String getKnowledgedesc() {
        return knowledgedesc;
    }

    public void setKnowledgedesc(String knowledgedesc) {
        this.knowledgedesc = knowledgedesc;
    }

    public String getVideoobjlist() {
        return videoobjlist;
    }

    public void setVideoobjlist(String videoobjlist) {
        this.videoobjlist = videoobjlist;
    }

    public int getLessontype() {
        return lessontype;
    }

    public void setLessontype(int lessontype) {
        this.lessontype = lessontype;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
