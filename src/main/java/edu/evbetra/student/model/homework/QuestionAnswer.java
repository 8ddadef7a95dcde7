/*
 * Data holder with the same shape as CorrectAnswer: type, number and nested subcontent with title,
 * options and correct answers.
 */
package edu.evbetra.student.model.homework;

import java.util.List;

public class QuestionAnswer {
    /**
     * qtype : 1
     * num : 1
     * subcontent : {"title":"","opts":[],"correct":["3"]}
     */

    public int qtype;
    public int num;
    public Sub subcontent;

    public static class Sub {
        /**
         * title :
         * opts : []
         * correct : ["3"]
         */

        public String title;
        public List<String> opts;
        public List<String> correct;
    }
}
