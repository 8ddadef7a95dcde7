package edu.evbetra.library.model;

import java.util.List;

/**
 * Result of one sub-question, built by HtmlUtils2.
 */
public class SubQuestionResult {
    /**
     * Result as html
     */
    public String q_result;
    /**
     * 1 for choice, 2 for blank filling
     */
    public int q_type;
    /**
     * Correct ratio, 0 to 1
     */
    public double ratio;
    /**
     * Pictures and voices of the written process
     */
    public List<PicAndVoiceItem> q_process;
    /**
     * Number of rows the result takes
     */
    public int row_num;
    /**
     * 1 when the teacher has to check it
     */
    public int tcs;
    public boolean has_riht_answer;
}
