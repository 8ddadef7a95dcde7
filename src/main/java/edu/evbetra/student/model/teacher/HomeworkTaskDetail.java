/*
 * Holds the detail of one assigned task: a return code and message, per-question statistics, and
 * the students split into the unsubmit and submit lists. Questionstats groups QuestionstatsItem
 * entries into a choice list and a blankfill list. Each item holds correct and wrong student
 * counts, an average time and the matching name lists. All classes are plain holders with getter
 * and setter pairs and no derived values.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

/**
 * 包含学生信息和题目信息的封装类
 */
public class HomeworkTaskDetail {

    private int retcode;
    private Questionstats questionstats;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * the getter; getUnsubmit returns this same list reference.
     */
    List<StudentInfo> unsubmit;
    List<StudentInfo> submit;
    private String msg;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public Questionstats getQuestionstats() {
        return questionstats;
    }

    public void setQuestionstats(Questionstats questionstats) {
        this.questionstats = questionstats;
    }

    public List<StudentInfo> getUnsubmit() {
        return unsubmit;
    }

    public void setUnsubmit(List<StudentInfo> unsubmit) {
        this.unsubmit = unsubmit;
    }

    public List<StudentInfo> getSubmit() {
        return submit;
    }

    public void setSubmit(List<StudentInfo> submit) {
        this.submit = submit;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One student row; id and rid are int while suid is long, so large values fit only in suid.
     */
    public static class StudentInfo {
        /**
         * id : 1
         * suid : 1
         * finished : true
         * avatar : /avatar/upload/default_avatar_g.png
         *  任务类型   01：作业  02：考试任务  03：课程任务
         */

        private int id;
        private int rid;
        private long suid;
        private boolean finished;
        private String avatar;
        private int tasktype;
        private String name; //学生名字

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getSuid() {
            return suid;
        }

        public void setSuid(long suid) {
            this.suid = suid;
        }

        /**
         * The boolean getter uses the is prefix, so bean-style readers see the property as
         * finished.
         */
        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getTasktype() {
            return tasktype;
        }

        public void setTasktype(int tasktype) {
            this.tasktype = tasktype;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Both lists start null and stay so until set; each getter returns the stored reference.
     */
    public static class Questionstats {

        List<QuestionstatsItem> choice;
        List<QuestionstatsItem> blankfill;

        public List<QuestionstatsItem> getBlankfill() {
            return blankfill;
        }

        public void setBlankfill(List<QuestionstatsItem> blankfill) {
            this.blankfill = blankfill;
        }

        public List<QuestionstatsItem> getChoice() {
            return choice;
        }

        public void setChoice(List<QuestionstatsItem> choice) {
            this.choice = choice;
        }
    }

    /**
     * Per-question stats where C and W are counts and CNL and WNL the matching name lists; nothing
     * keeps the counts equal to the list sizes.
     */
    public static class QuestionstatsItem {
        private int AVT; //平均用时秒
        private int C; //正确人数
        private int W; //错误人数
        private long id; // 题目ID
        private List<String> CNL; //正确姓名列表
        private List<String> WNL; //错误姓名列表

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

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

        public int getW() {
            return W;
        }

        public void setW(int W) {
            this.W = W;
        }

        public List<String> getCNL() {
            return CNL;
        }

        public void setCNL(List<String> CNL) {
            this.CNL = CNL;
        }

        public List<String> getWNL() {
            return WNL;
        }

        public void setWNL(List<String> WNL) {
            this.WNL = WNL;
        }
    }
}
