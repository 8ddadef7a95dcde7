/*
 * Holds a list of QuestionInfo items and a canview flag. Each QuestionInfo implements IQuestion
 * over private fields with plain getters and setters. It also adds the student's answer and a
 * correctness flag as public fields. The type reported through IQuestion is fixed, whatever the
 * stored counts hold.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.task.entity.IQuestion;

import java.util.List;

public class OneQuestionDetailInfo extends BaseResponse{


    public List<QuestionInfo> questionlist;
    public boolean canview;

    public static class QuestionInfo implements IQuestion{
        /**
         * Starts as "[]", an empty bracket pair, rather than null, so an item with no recorded
         * answer still has a text value.
         */
        public String studentAnswer = "[]" ;
        public boolean isright;


        /**
         * answer is kept apart from studentAnswer and changes only through setAnswer.
         */
        private String answer;
        private int blankcount;
        private int choicecount;
        private String content;
        private String explanation;
        private long id;
        private int level;
        private String name;
        private int subjectid;
        private boolean teachervisible;
        private String videourl;

        public String getAnswer() {
            return answer;
        }

        public int getBlankcount() {
            return blankcount;
        }

        public int getChoicecount() {
            return choicecount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getExplanation() {
            return explanation;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        @Override
        public int getSubjectId() {
            // getSubjectId and getSubjectid return the same field; getSubjectId is the IQuestion
            // method.
            return subjectid;
        }

        @Override
        public String getType() {
            // Always "choice", even when choicecount is 0 or blankcount is above 0.
            return "choice";
        }

        public int getSubjectid() {
            return subjectid;
        }

        @Override
        public String getVideourl() {
            return videourl;
        }

        public boolean isTeachervisible() {
            return teachervisible;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setBlankcount(int blankcount) {
            this.blankcount = blankcount;
        }

        public void setChoicecount(int choicecount) {
            this.choicecount = choicecount;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSubjectid(int subjectid) {
            this.subjectid = subjectid;
        }

        public void setTeachervisible(boolean teachervisible) {
            this.teachervisible = teachervisible;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }
    }


}
