/*
 * Holds the answer to a single-question query: a return code and message, one QuestionInfo, a
 * Summary of how students did, a canview flag and an optional list of further QuestionInfo
 * entries. QuestionInfo carries the question's text, answer, explanation, level, subject, Tags and
 * a list of SgttagItem textbook links. It also has public fields for the student's side, such as
 * isright and studentAnswer. Summary has the same AVT, C, W, CNL and WNL shape as the per-question
 * stats in HomeworkTaskDetail. Every class is a plain holder, and no method parses the answer, tag
 * or content strings.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

public class OneQuestionDetailInfo {


    /**
     * retcode : 0
     * question : {"createtime":"2016-10-26 14:58:33","name":"1","favoritecount":1,"creatortype":2,"tags":{"customtags":"","knowledgetreeidvalue":"{\"1-1\":10}"},"sgttaglist":[{"subjectid":1,"gradeid":1,"textbookunitid":"1","textbookvolid":1,"id":1,"textbookverid":1,"textbookid":1}],"role":0,"blankcount":0,"choicecount":0,"type":"choice","forkcount":0,"viewcount":0,"content":"1+1<br/>A:5<br/>B:2<br/>C:1<br/>D:6","answer":"[\"C\"]","teachervisible":false,"creator":"1445558399697","subjectid":1,"explanation":"2","id":10,"level":1,"modifytime":"2016-10-26 14:58:33"}
     * msg : 查询成功
     */
    private int retcode;
    private QuestionInfo question;
    private Summary summary;
    private String msg;
    /**
     * Public, unlike retcode and msg, and has no accessor, so callers read it directly;
     * QuestionInfo has its own canview as well.
     */
    public boolean canview;//是否允许老师自做
    /**
     * Public and without accessors; it holds the same QuestionInfo type as question, so each
     * element brings its own retcode, canview and isright.
     */
    public List<QuestionInfo> questionlist;


    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public QuestionInfo getQuestion() {
        return question;
    }

    public void setQuestion(QuestionInfo question) {
        this.question = question;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * question
     */
    public static class QuestionInfo {
        /**
         * createtime : 2016-10-26 14:58:33
         * name : 1
         * favoritecount : 1
         * creatortype : 2
         * tags : {"customtags":"","knowledgetreeidvalue":"{\"1-1\":10}"}
         * sgttaglist : [{"subjectid":1,"gradeid":1,"textbookunitid":"1","textbookvolid":1,"id":1,"textbookverid":1,"textbookid":1}]
         * role : 0
         * blankcount : 0
         * choicecount : 0
         * type : choice
         * forkcount : 0
         * viewcount : 0
         * content : 1+1<br/>A:5<br/>B:2<br/>C:1<br/>D:6
         * answer : ["C"]
         * teachervisible : false
         * creator : 1445558399697
         * subjectid : 1
         * explanation : 2
         * id : 10
         * level : 1
         * modifytime : 2016-10-26 14:58:33
         */
        private String name;
        /**
         * Tags keeps knowledgetreeidvalue as raw text, so the inner JSON object seen in the sample
         * is not parsed here.
         */
        private Tags tags;
        /**
         * Stored as given, markup included, e.g. the sample's options separated by line-break
         * tags; nothing here splits it into choices.
         */
        private String content;
        /**
         * A string holding a JSON-style array, as in the sample's ["C"]; callers must parse it
         * themselves.
         */
        private String answer;
        private boolean teachervisible;     //老师是否可见
        private int subjectid;
        private String explanation;
        private long id;
        private int level;
        /**
         * The list reference is returned and set as is, with no copy, and stays null until set.
         */
        private List<SgttagItem> sgttaglist;
        /**
         * blankcount and choicecount are plain counts; nothing checks them against the content or
         * type of the question.
         */
        private int blankcount;
        private int choicecount;
        /**
         * The public fields from here on, unlike the private ones above, have no getters or
         * setters and are read and written directly.
         */
        public int retcode;
        public boolean canview;             //是否允许自做
        /**
         * Starts false until a caller sets it.
         */
        public boolean isright;             //值是否正确
        /**
         * Starts as the text "[]" rather than null, so a reader can parse it as an empty array
         * before any answer is stored.
         */
        public String studentAnswer = "[]"; //存储学生排序题作答数组
        private String videourl;

        public String getVideourl() {
            return videourl;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public Tags getTags() {
            return tags;
        }

        public void setTags(Tags tags) {
            this.tags = tags;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public int getSubjectid() {
            return subjectid;
        }

        public void setSubjectid(int subjectid) {
            this.subjectid = subjectid;
        }

        /**
         * The boolean getter uses the is prefix, so bean tools name the property teachervisible.
         */
        public boolean isTeachervisible() {
            return teachervisible;
        }

        public void setTeachervisible(boolean teachervisible) {
            this.teachervisible = teachervisible;
        }

        /**
         * The id is long, so question ids beyond int range fit.
         */
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public List<SgttagItem> getSgttaglist() {
            return sgttaglist;
        }

        public void setSgttaglist(List<SgttagItem> sgttaglist) {
            this.sgttaglist = sgttaglist;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getChoicecount() {
            return choicecount;
        }

        public void setChoicecount(int choicecount) {
            this.choicecount = choicecount;
        }

        public int getBlankcount() {
            return blankcount;
        }

        public void setBlankcount(int blankcount) {
            this.blankcount = blankcount;
        }
    }

    /**
     * summary
     */
    public static class Summary {

        /**
         * AVT, C and W are int counts; CNL and WNL are name lists that nothing checks against C
         * and W.
         */
        private int AVT;
        private int C;
        private List<String> CNL;
        private int W;
        private List<String> WNL;

        public int getAVT() {
            return AVT;
        }

        public void setAVT(int AVT) {
            this.AVT = AVT;
        }

        public int getC() {
            return C;
        }

        public void setC(int C) {
            this.C = C;
        }

        public List<String> getCNL() {
            return CNL;
        }

        public void setCNL(List<String> CNL) {
            this.CNL = CNL;
        }

        public int getW() {
            return W;
        }

        public void setW(int W) {
            this.W = W;
        }

        public List<String> getWNL() {
            return WNL;
        }

        public void setWNL(List<String> WNL) {
            this.WNL = WNL;
        }
    }

    /**
     * Both fields stay strings; customtags can be empty as in the sample, and knowledgetreeidvalue
     * holds a JSON object as text.
     */
    public static class Tags {
        /**
         * customtags :
         * knowledgetreeidvalue : {"1-1":10}
         */

        private String customtags;
        private String knowledgetreeidvalue;

        public String getCustomtags() {
            return customtags;
        }

        public void setCustomtags(String customtags) {
            this.customtags = customtags;
        }

        public String getKnowledgetreeidvalue() {
            return knowledgetreeidvalue;
        }

        public void setKnowledgetreeidvalue(String knowledgetreeidvalue) {
            this.knowledgetreeidvalue = knowledgetreeidvalue;
        }
    }

    /**
     * One textbook link; textbookunitid is a String and id a long, while the other ids are int,
     * matching the sample where the unit id is quoted.
     */
    public static class SgttagItem {
        /**
         * subjectid : 1
         * gradeid : 1
         * textbookunitid : 1
         * textbookvolid : 1
         * id : 1
         * textbookverid : 1
         * textbookid : 1
         */

        private int gradeid;
        private long id;
        private int subjectid;
        private int textbookid;
        private String textbookunitid;
        private int textbookverid;
        private int textbookvolid;

        public int getGradeid() {
            return gradeid;
        }

        public void setGradeid(int gradeid) {
            this.gradeid = gradeid;
        }

        public int getSubjectid() {
            return subjectid;
        }

        public void setSubjectid(int subjectid) {
            this.subjectid = subjectid;
        }

        public String getTextbookunitid() {
            return textbookunitid;
        }

        public void setTextbookunitid(String textbookunitid) {
            this.textbookunitid = textbookunitid;
        }

        public int getTextbookvolid() {
            return textbookvolid;
        }

        public void setTextbookvolid(int textbookvolid) {
            this.textbookvolid = textbookvolid;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getTextbookverid() {
            return textbookverid;
        }

        public void setTextbookverid(int textbookverid) {
            this.textbookverid = textbookverid;
        }

        public int getTextbookid() {
            return textbookid;
        }

        public void setTextbookid(int textbookid) {
            this.textbookid = textbookid;
        }
    }
}
