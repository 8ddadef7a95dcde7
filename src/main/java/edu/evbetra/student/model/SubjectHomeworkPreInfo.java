/*
 * Homework preview response: message, return code and a retobj holding the lesson object, exam
 * object and questions. The sample shows examobj as null, so readers must check it before use.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.parent.common.ExamObj;
import edu.evbetra.student.model.parent.common.HomeworkQuestions;
import edu.evbetra.student.model.parent.common.Lession;

public class SubjectHomeworkPreInfo {

    /**
     * msg : success
     * retcode : 1
     * retobj : {"lessonobj":{"questions":[]},"examobj":null,"questions":[]}
     */

    public String    msg;
    public int       retcode;
    public RetObj retobj;

    public static class RetObj {
        public Lession lessonobj;
        public ExamObj      examobj;
        public HomeworkQuestions           questions;
    }
}
