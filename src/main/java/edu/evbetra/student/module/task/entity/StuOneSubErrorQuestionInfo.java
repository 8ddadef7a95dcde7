/*
 * Response for a page of error questions: a total count, a has_more paging flag, try and view
 * counts, and detail entries that map their compact fields onto IQuestion.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class StuOneSubErrorQuestionInfo extends BaseResponse {

    public int count;
    public boolean has_more;
    public int couldtry;
    public int couldview;

    public List<ErrorQuestionDetail> data;

    public List grade_list;

    public static class ErrorQuestionDetail implements IQuestion {
        public int i;
        public int t;
        public int level;
        public String content;
        public String answer;
        public String explanation;
        public String videourl;
        public long taskid;
        public int choicecount;
        public long id;
        public String listenurl;
        public int showview;
        public boolean can_delete;

        @Override
        public String getType() {
            // A t of 1 maps to "choice". Any other value is returned as its decimal text, so 3
            // gives "3".
            return t == 1 ? "choice" : "" + t;
        }

        @Override
        public int getSubjectId() {
            // Entries carry no subject id, so this always reports 0.
            return 0;
        }

        @Override
        public long getId() {
            // Returns the field i, widened to long, not the separate id field.
            return i;
        }

        @Override
        public int getLevel() {
            return level;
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
        public String getVideourl() {
            return videourl;
        }


    }
}
