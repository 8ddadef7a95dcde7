/*
 * Sub-answer record holding qtype, a count num, and nested content with a title, option strings
 * and the correct options.
 */
package edu.evbetra.main.model;

import java.util.List;

public class SubAnswer {

    public SubcontentBean subcontent;
    public int qtype;
    public int num;

    public static class SubcontentBean {

        public String title;
        public List<String> opts;
        public List<String> correct;
    }
}
