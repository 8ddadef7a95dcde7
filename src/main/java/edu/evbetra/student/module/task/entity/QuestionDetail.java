/*
 * Turns a question response into a QuestionDetailVO for display. convert picks the source from its
 * arguments: no arguments means this response's question field, and one RQuestoin means that
 * record. Both paths render the content as an HTML page through HtmlUtils2 and AppUtils, with the
 * same tail_class attribute.
 */
package edu.evbetra.student.module.task.entity;

import android.support.annotation.NonNull;

import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Converter;
import edu.evbetra.student.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class QuestionDetail extends BaseResponse implements Converter<QuestionDetailVO> {

    public int couldtry;
    public int couldview;
    public QuestionBean question;
    /**
     * Passed unchanged into the VO's sumarry field, whatever shape it has.
     */
    public Object summary;

    /**
     * Copies the record's fields straight across, flag and listenurl included, without any
     * ListenInfo parsing; type and duration stay at their defaults.
     */
    private QuestionDetailVO create(RQuestoin q) {
        QuestionDetailVO detailVO = new QuestionDetailVO();
        detailVO.id = q.id;
        detailVO.sumarry = q.summary;
        detailVO.answer = q.answer;
        detailVO.level = q.level;
        detailVO.explanation = q.explanation;
        detailVO.videourl = q.videourl;
        detailVO.listenurl = q.listenurl;
        detailVO.subjectid = q.subjectId;
        detailVO.flag = q.flag;
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tail_class", "question detail_fill");
        detailVO.content = AppUtils.buildHtmlPage(HtmlUtils2.buildQuestionHtml(q.content, q.answer), attrs);
        return detailVO;
    }

    @Override
    public QuestionDetailVO convert(Object... args) {
        QuestionDetailVO vo = null;
        if (args.length == 0)
            vo = create(true);
        else if (args.length == 1 && (args[0] instanceof RQuestoin))
            vo = create((RQuestoin) args[0]);
        return vo;
    }

    @NonNull
    public QuestionDetailVO create(boolean withDom) {
        QuestionDetailVO detailVO = new QuestionDetailVO();
        if (question != null) {
            detailVO.id = question.id;
            detailVO.level = question.level;
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("tail_class", "question detail_fill");
            if (withDom)
                detailVO.content = AppUtils.buildHtmlPage(HtmlUtils2.buildQuestionHtml(question.content, question.answer), attrs);
            else
                detailVO.content = question.content;
            detailVO.type = question.type;
            detailVO.subjectid = question.subjectid;
            detailVO.answer = question.answer;
            detailVO.explanation = question.explanation;
            detailVO.videourl = question.videourl;
            detailVO.sumarry = summary;
            // listenurl may be a JSON string or a map; only a non-empty URL sets listenurl,
            // duration and the flag bit, and the |= keeps any bits already set.
            ListenInfo info = new ListenInfo(question.listenurl);
            if (!info.isEmpty()) {
                detailVO.listenurl = info.url;
                detailVO.duration = info.duration;
                // marks that listening audio is available
                detailVO.flag |= 1L;
            }
        }
        return detailVO;
    }

    public static class QuestionBean {


        public long id;
        public Object listenurl;
        public int level;
        public String content;
        public String name;
        public String explanation;
        public int type;
        public int subjectid;
        public String videourl;

        public String answer;


        public Object tags;
        public Object sgttaglist;
        public boolean teachervisible;
    }

    public static class SummaryBean {

        public int hassubjective;
        public int reviseret;
        public int id;
        public int tc;
        public int tcr;
        public int time;
        public List<Object> results;

    }


}
