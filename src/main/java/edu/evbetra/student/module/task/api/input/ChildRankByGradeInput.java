/*
 * Builds the query map for the child-rank-by-grade request. The constructor fixes the action and
 * stores the subject id, and toMap emits both in the order action, subjectid.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class ChildRankByGradeInput extends BaseInput {
    private Integer subjectid;
    private String action;

    public ChildRankByGradeInput(Integer subjectid) {
        this.subjectid = subjectid;
        action = "get_child_rank_by_grade";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                , "subjectid"
        }, new Object[]{
                action
                ,subjectid
        });
    }
}
