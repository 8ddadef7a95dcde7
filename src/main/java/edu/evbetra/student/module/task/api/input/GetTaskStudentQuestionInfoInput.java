/*
 * Builds the query map that asks for a student's work on one question of a task, which is
 * identified by task id, question type, question id and index.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class GetTaskStudentQuestionInfoInput extends BaseInput {
    //获取某个题学生的做题情况
    public final String action;
    /**
     * These boxed fields may be null, and toMap passes them on unchanged.
     */
    public Long taskid;
    public String qtype;
    public Long qid;
    public Integer index;

    public GetTaskStudentQuestionInfoInput(Long taskid, String qtype, Long qid, Integer index) {
        this.action = "get_task_student_question_info";
        this.taskid = taskid;
        this.qtype = qtype;
        this.qid = qid;
        this.index = index;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action",
                "taskid",
                "qtype",
                "qid",
                "index"
        },new Object[]{
                action,
                taskid,
                qtype,
                qid,
                index
        });
    }

}
