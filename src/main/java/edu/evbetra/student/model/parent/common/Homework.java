/*
 * Bundles what one homework holds: an exam object, the choice and blank-fill question sets, a
 * lesson, a result and a return code.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;

public class Homework implements Serializable {

    /**
     * Unlike the other members, examobj has no getter or setter here.
     */
    private ExamObj examobj;

    private int retcode;
    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    /**
     * Setting questions replaces both the choice and blank-fill sets at once, since they live in a
     * single HomeworkQuestions.
     */
    private HomeworkQuestions questions;

    public HomeworkQuestions getQuestions() {
        return questions;
    }

    public void setQuestions(HomeworkQuestions questions) {
        this.questions = questions;
    }

    private Lession lessonobj;

    public Lession getLessonobj() {
        return lessonobj;
    }

    public void setLessonobj(Lession lessonobj) {
        this.lessonobj = lessonobj;
    }

    private HomeworkResult data;

    public HomeworkResult getData() {
        return data;
    }

    public void setData(HomeworkResult data) {
        this.data = data;
    }

}
