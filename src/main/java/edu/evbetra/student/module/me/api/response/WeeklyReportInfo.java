/*
 * Maps a page of weekly reports and exposes it through PagedList: getList() returns data, and
 * hashMore() compares the two page numbers.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.utils.PagedList;

import java.util.List;

public class WeeklyReportInfo extends BaseResponse implements PagedList<WeeklyReportInfo.ReportItem> {


    public Integer current_page;
    public Integer total_page;
    /**
     * id : 1
     * week_end : 2015-09-04
     * week_start : 2015-08-31
     * has_read : false
     * week_num : 2
     */

    public List<ReportItem> data;

    @Override
    public List<ReportItem> getList() {
        return data;
    }

    @Override
    public boolean hashMore() {
        // Either Integer may be null. Both null gives false, and exactly one null gives true.
        // Otherwise, more pages remain until the two are equal: page 2 of 5 gives true and 5 of 5
        // gives false. equals() is used because == on Integer compares references.
        return current_page == null ? total_page != null : !current_page.equals(total_page);
    }

    public static class ReportItem {
        public long id;
        public String week_end;
        public String week_start;
        public boolean has_read;
        public int week_num;
    }
}
