/*
 * Serializable holder for a list of Question objects and the retcode returned with them.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.knowledge.entity.LessonTaskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Homework2 implements Serializable {
    /**
     * Question is abstract, so the elements are its subclasses; Question is Serializable, so the
     * list can be serialized along with this holder.
     */
    private List<Question> questions;
    private int retcode;

    public LessonTaskInfo getLessonobj() {
        return null;
    }

    public void setLessonobj(LessonTaskInfo lessonobj) {
    }


    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }


}
