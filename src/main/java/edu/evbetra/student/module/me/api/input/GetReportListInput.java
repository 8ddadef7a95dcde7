/*
 * Builds the get_report_list request; page comes from PageInput and the caller sets count.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.PageInput;

import java.util.Map;

/**
 * GetReportListInput.java
 * 读取通知
 */
public class GetReportListInput extends PageInput {
    public final String action;
    public Integer count;


    public GetReportListInput() {
        this.action = "get_report_list";
    }

    @Override
    public Map toMap() {
        // The inherited page field is sent under the page key, next to action and count.
        return toMap(new String[]{"action", "page", "count"}, new Object[]{action, page, count});
    }
}
