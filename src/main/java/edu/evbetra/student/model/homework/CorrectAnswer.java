/*
 * Plain data holder for a sub-question's correct answer from server data: type, number, and a
 * nested title, options and correct-answer list.
 */
package edu.evbetra.student.model.homework;

import java.util.List;

public class CorrectAnswer {
    /**
     * qtype : 1
     * num : 1
     * subcontent : {"title":"","opts":[],"correct":["3"]}
     */

    public int qtype;
    public int num;
    public SubcontentBean subcontent;

    public static class SubcontentBean {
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
