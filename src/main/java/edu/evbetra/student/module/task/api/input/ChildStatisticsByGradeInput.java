/*
 * Builds the query map for the child-statistics-by-grade request from a subject id and a grade id,
 * with the action fixed by the constructor.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class ChildStatisticsByGradeInput extends BaseInput {
    private Integer subjectid;
    private Integer gradeid;
    private String action;

    public ChildStatisticsByGradeInput(Integer subjectid, Integer gradeid) {
        this.subjectid = subjectid;
        this.gradeid = gradeid;
        action = "get_child_statistics_by_grade";
    }

    @Override
    public Map toMap() {
        // The key array and the value array are written in matching order, key i beside value i,
        // so a new parameter goes at the same index in both.
        return toMap(new String[]{
                "action"
                , "subjectid"
                , "gradeid"
        }, new Object[]{
                action
                , subjectid
                , gradeid
        });
    }
}
