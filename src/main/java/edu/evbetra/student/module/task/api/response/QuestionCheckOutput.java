/*
 * Data holder for a single question check result; its results list reuses the ResultsBean type
 * nested in TaskDetailInfoOutput.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class QuestionCheckOutput extends BaseResponse
{
    public Object                answer;

    public int                   index;

    public long                  qid;

    public String                qtype;

    public List<TaskDetailInfoOutput.ResultBean.ResultsBean> results;

    public long                  suid;

    public long                  task_id;
}
