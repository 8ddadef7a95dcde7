/*
 * Parsed single-question response whose convert method builds a QuestionDetailVO: scalar fields
 * are copied, the answer list is turned into JSON, the content is wrapped into an HTML page, and
 * listen data is applied last through HomeworkUtils.
 */
package edu.evbetra.student.module.task.api.response;

import com.google.gson.Gson;

import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.task.entity.QuestionDetailVO;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.HashMap;
import java.util.List;

public class GetTaskStudentQuestionInfoOutput extends BaseResponse
{

    public List<Object> answer;

    public String       explanation;

    public Object       listenurl;

    public String       content;

    public int          couldtry;         // 1可以提交,0不可提交

    public int          couldview;        // 1可以查看答案,0不可 查看'

    public int          index;

    public List<Kps>    kps;

    public int          level;

    public List<Object> results;

    public List<Kps>    wkps;

    public String       qtype;

    public int          qid;

    public String       videourl;

    public int          subject_id;

    public int          task_id;

    public static class Kps
    {
        public String knowledgeid;

        public String knowledgename;
    }

    public QuestionDetailVO convert()
    {
        final QuestionDetailVO target = new QuestionDetailVO();
        target.id = qid;
        target.level = level;
        // Every converted question gets type -1; qtype is not read here.
        target.type = -1;
        target.subjectid = subject_id;
        // The answer JSON must be set first, because the HTML step below passes target.answer
        // along with content and adds a tail_class placeholder.
        target.answer = new Gson().toJson( answer );
        final HashMap<String, String> placeholders = new HashMap<String, String>();
        placeholders.put( "tail_class", "question detail_fill" );
        target.content = AppUtils.buildHtmlPage( HtmlUtils2.buildQuestionHtml( content, target.answer ), placeholders );
        target.explanation = explanation;
        target.videourl = videourl;

        // results is carried over into the sumarry field unchanged.
        target.sumarry = results;
        target.wkps = wkps;

        target.kps = kps;

        // Runs after all other fields are set, so anything it writes on target is what the caller
        // receives.
        HomeworkUtils.applyListenInfoToVo( listenurl, target );

        return target;
    }
}
