/*
 * Display model filled by QuestionDetail; content may be a full HTML page or raw text, the lowest
 * bit of flag marks listening audio, and QuestionDetail does not set kps or wkps.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.task.api.response.GetTaskStudentQuestionInfoOutput;

import java.util.List;

public class QuestionDetailVO extends BaseResponse {
    public int type;
    public int duration;

    public String content;
    public String explanation;
    public String videourl;
    public String answer;
    public int subjectid;
    public int level;
    public long id;
    public String listenurl;
    public Object sumarry;
    public long flag;

    public List<GetTaskStudentQuestionInfoOutput.Kps> kps;
    public List<GetTaskStudentQuestionInfoOutput.Kps> wkps;
}
