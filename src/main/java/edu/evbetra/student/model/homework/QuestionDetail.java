/*
 * Server response for one question's detail, converted into a QuestionDetailVO for display.
 * convert() dispatches on its arguments: none builds from this response's own question bean, and a
 * single RQuestoin builds from that object. Both paths copy the same display fields, set tried
 * when couldtry is 0 and couldview when it is 1. They pass content through AnswerFiller and then
 * through CollectionUtils.fillHtml with a "tail_class" CSS entry.
 */
package edu.evbetra.student.model.homework;

import android.support.annotation.NonNull;

import edu.evbetra.library.util.AnswerFiller;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.QuestionDetailVO;

import java.util.HashMap;
import java.util.List;

/**
 * 问题详情结果
 */
public class QuestionDetail extends BaseResponse implements Converter<QuestionDetailVO> {

    /**
     * question : {"subjectid":"8","teachervisible":true,"id":4940684689732,"videourl":"","listenurl":"","type":1,"content":"以方程-5x＋8=0的解为根的函数是（     ）<br><table border=\"1\" cellspacing=\"0\" cellpadding=\"0\" width=\"500\"> <tbody><tr><td valign=\"center\" align=\"center\" width=\"139\">$f(x)=\\{\\begin{matrix}\\log_2x&amp;(x>0)\\\\\\log_{\\frac{1}{2}}x&amp;(x<0)\\end{matrix}$</td><td valign=\"center\" align=\"center\" width=\"139\">$g(x)=\\{\\begin{matrix}\\log_{\\frac{1}{2}}x&amp;(x>0)\\\\-\\log_2(-x)&amp;(x<0)\\end{matrix}$</td><td valign=\"center\" align=\"center\" width=\"221\">$h(x)=\\{\\begin{matrix}\\log_{\\frac{1}{2}}|x|&amp;(x>0且x\\neq1)\\\\\\log_2|x|&amp;(x<0)\\end{matrix}$</td></tr></tbody></table>","sgttaglist":null,"tags":null,"answer":"②","explanation":"由-5x＋8=0得x=$\\frac{8}{5}$，<br>当x>0时，$f(\\frac{8}{5})=log_2\\frac{8}{5}>0$,$g(\\frac{8}{5})=log_{\\frac{1}{2}}\\frac{8}{5}<0$,可知②满足.","level":5,"name":"","subjectname":"数学"}
     * couldtry : 0
     * couldview : 1
     */

    /**
     * 问题
     */
    public QuestionBean question;
    /**
     * 结果统计
     */
    public Object summary;
    /**
     * 是否允许再次尝试完成
     */
    public int couldtry;
    /**
     * 0 不可以查看解析
     * 1 可以查看解析
     */
    public int couldview;

    /**
     * 将返回结果转化为领域实体对象
     *
     * @param args 为空时由服务器返回的题目转化；
     *             只有一个 RQuestoin 参数时由它转化；
     *             其他情况返回 null
     * @return the questionDetail
     */
    @Override
    public QuestionDetailVO convert(Object... args) {
        QuestionDetailVO detail = null;
        // With no arguments the content is always wrapped; any other argument list returns null.
        if (args.length == 0) {
            detail = create(true);
        } else if (args.length == 1 && args[0] instanceof RQuestoin) {
            detail = create((RQuestoin) args[0]);
        }
        return detail;
    }

    @NonNull
    public QuestionDetailVO create(boolean wrap) {
        QuestionDetailVO questionDetail = new QuestionDetailVO();
        // A null question yields an empty VO rather than null, and wrap false keeps the raw
        // content.
        if (question != null) {
            questionDetail.id = question.id;
            questionDetail.level = question.level;
            String className = "question detail_fill";
            HashMap<String, String> css = new HashMap<>();
            css.put("tail_class", className);


            if (wrap) {
                questionDetail.content = CollectionUtils.fillHtml(AnswerFiller.fillAnswer(question.content, question.answer), css);
            } else {
                questionDetail.content = question.content;
            }

            questionDetail.type = question.type;
            questionDetail.subjectid = question.subjectid;
            questionDetail.answer = question.answer;
            questionDetail.explanation = question.explanation;
            questionDetail.videourl = question.videourl;
            questionDetail.sumarry = summary;
            questionDetail.tried = couldtry == 0;
            questionDetail.couldview = couldview == 1;
            // listenurl may be a JSON string or a map, and ListenInfo handles both. Only a
            // non-empty URL sets the URL, the duration and the lowest flag bit.
            ListenInfo listenInfo = new ListenInfo(question.listenurl);
            if (!listenInfo.isEmpty()) {
                questionDetail.listenurl = listenInfo.url;
                questionDetail.duration = listenInfo.duration;
                questionDetail.flag |= 1L;
            }
        }
        return questionDetail;
    }


    /**
     * Copies listenurl as is with no duration parsing, keeps the source flag, and always wraps the
     * content.
     */
    private QuestionDetailVO create(RQuestoin question) {
        QuestionDetailVO detail = new QuestionDetailVO();
        detail.id = question.id;
        detail.sumarry = question.summary;
        detail.answer = question.answer;
        detail.level = question.level;
        detail.explanation = question.explanation;
        detail.videourl = question.videourl;
        detail.listenurl = question.listenurl;
        detail.subjectid = question.subjectId;
        detail.flag = question.flag;
        detail.couldview = question.couldview == 1;
        detail.tried = question.couldtry == 0;

        String className = "question detail_fill";
        HashMap<String, String> css = new HashMap<>();
        css.put("tail_class", className);
        detail.content = CollectionUtils.fillHtml(AnswerFiller.fillAnswer(question.content, question.answer), css);

        return detail;
    }

    /**
     * listenurl is typed Object because it may arrive as a string or as a map.
     */
    public static class QuestionBean {
        /**
         * subjectid : 8
         * teachervisible : true
         * id : 4940684689732
         * videourl :
         * listenurl :
         * type : 1
         * content : 以方程-5x＋8=0的解为根的函数是（     ）<br><table border="1" cellspacing="0" cellpadding="0" width="500"> <tbody><tr><td valign="center" align="center" width="139">$f(x)=\{\begin{matrix}\log_2x&amp;(x>0)\\\log_{\frac{1}{2}}x&amp;(x<0)\end{matrix}$</td><td valign="center" align="center" width="139">$g(x)=\{\begin{matrix}\log_{\frac{1}{2}}x&amp;(x>0)\\-\log_2(-x)&amp;(x<0)\end{matrix}$</td><td valign="center" align="center" width="221">$h(x)=\{\begin{matrix}\log_{\frac{1}{2}}|x|&amp;(x>0且x\neq1)\\\log_2|x|&amp;(x<0)\end{matrix}$</td></tr></tbody></table>
         * sgttaglist : null
         * tags : null
         * answer : ②
         * explanation : 由-5x＋8=0得x=$\frac{8}{5}$，<br>当x>0时，$f(\frac{8}{5})=log_2\frac{8}{5}>0$,$g(\frac{8}{5})=log_{\frac{1}{2}}\frac{8}{5}<0$,可知②满足.
         * level : 5
         * name :
         */

        public String content;
        public String answer;
        public String explanation;
        public long id;
        public String videourl;
        public int type;
        public int level;
        public int subjectid;
        public String name;
        public boolean teachervisible;
        public Object listenurl;
        public Object sgttaglist;
        public Object tags;
    }

    /**
     * Field names match keys written by Question.getUniversalJson: id, tcr, tc, hassubjective,
     * reviseret, time and results.
     */
    public static class SummaryBean {
        /**
         * id : 4940684689732
         * tcr : 0
         * tc : 0
         * hassubjective : 1
         * reviseret : 0
         * wkps : []
         * time : 122
         */

        public int id;
        public int tcr;
        public int tc;
        public int hassubjective;
        public int reviseret;
        public int time;
        public List<Object> results;
    }
}
