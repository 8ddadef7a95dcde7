/*
 * Holds the parameters for listing one subject's failed questions and turns them into a request
 * map through toMap.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class ErrorQuestionInput extends BaseInput {

    public Integer subjectid;
    public String action;
    public Integer page;
    public Integer correctstatus;

    public String targetlist;

    public Integer grade_id;
    public Integer q_tag_id;
    public Integer all_correct;

    /**
     * The empty constructor leaves action and page null, so callers must set the fields
     * themselves.
     */
    public ErrorQuestionInput() {
    }


    /**
     * This constructor starts paging at page 0 and leaves grade_id, q_tag_id and all_correct null
     * until callers set them.
     */
    public ErrorQuestionInput(Integer subjectid,Integer correctstatus) {
        this.action = "m_getonesubjectfailedquestion";
        this.subjectid = subjectid;
        this.correctstatus = correctstatus;
        this.page = 0;
    }
    @Override
    public Map toMap() {
        // Each field goes into the map exactly as it is held, null or not. targetlist is not among
        // the keys.
        return toMap(new String[]{
                "action"
                ,"subjectid"
                ,"page"
                ,"correctstatus"
                ,"grade_id"
                ,"q_tag_id"
                ,"all_correct"
        },new Object[]{
                action
                ,subjectid
                ,page

                ,correctstatus
                ,grade_id
                ,q_tag_id
                ,all_correct
        });
    }
}
