/*
 * Builds a "list_tasks_to_me" request for homework, filtered by subject, finish state, creation
 * time range, deliverer type and source. Paging works through lastid, not a page number. resetPage
 * sets lastid back to 0, while nextPage only returns 0 and the other two page methods throw.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class SubjectHomeworkInput extends BaseInput implements PageSupport {
    @DeliverUserType
    public Integer deliver_ut;
    @FinishType
    public Integer finished;
    public Long createtimeafter;
    public Long createtimebefore;
    public Long subjectid;
    public int searchCatalog;
    public String result_from;


    public int searchType = 1;
    public String action = "list_tasks_to_me";
    public Long lastid = 0L;

    public SubjectHomeworkInput() {
        super();
    }

    // 128: app homework, 256: paper homework
    public void setSearchCatalog(int value) {
        this.searchCatalog = value;
        // Values other than 128 and 256, such as 0, still store the number but set result_from to
        // "".
        if (value == 128) {
            result_from = "app";
        } else if (value == 256) {
            result_from = "paper";
        } else {
            result_from = "";
        }
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "lastid", "subjectid", "finished", "createtimebefore",
                "createtimeafter", "deliver_ut", "result_from"},
                new Object[]{action, lastid, subjectid, finished, createtimebefore,
                        createtimeafter, deliver_ut, result_from});
    }

    /**
     * Returns 0 and changes nothing; lastid changes only through resetPage or by assigning the
     * public field directly.
     */
    @Override
    public int nextPage() {
        return 0;
    }

    @Override
    public int currentPage() {
        // Throws because this request pages by lastid and keeps no page number.
        throw new UnsupportedOperationException("not support for currentPage");
    }

    @Override
    public int previousPage() {
        throw new UnsupportedOperationException("not support for previousPage");
    }

    @Override
    public void resetPage() {
        lastid = 0L;
    }

    public @interface DeliverUserType {
        int TEACHER = 2;
        int STUDENT = 3;
        int PARENT = 4;
    }

    public @interface FinishType {
        int NOT_SUBMIT = 0;
        int ALREADY_CHECKED = 1;
        int WAIT_FOR_CHECK = 2;
        int WAIT_FOR_PARENT = 3;
    }
}
