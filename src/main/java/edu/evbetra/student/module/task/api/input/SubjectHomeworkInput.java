/*
 * Builds the query map for listing the student's tasks, filtered by subject, finish state,
 * creation time, deliverer type, task type and result source. The class pages by lastid: the
 * constructor and resetPage both set it to 0. setSearchCatalog turns a catalog code into the
 * tasktype that toMap sends.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.PageSupport;

import java.util.Map;

public class SubjectHomeworkInput extends BaseInput implements PageSupport {

    @DeliverUserType
    public Integer deliver_ut;

    /**
     * Holds either APP or PAPER, the two constants below.
     */
    public String result_from;// app与paper
    public static final String APP="app";
    public static final String PAPER="paper";
    public Integer subjectid;  // 0:全部科目
    public Long createtimebefore;
    public Long createtimeafter;
    @FinishType
    public Integer finished;
    public Integer tasktype;
    /**
     * searchType starts at 1, but toMap never sends it.
     */
    public int searchType = 1;
    public int searchCatalog;

    public String action;
    public Long lastid;

    public SubjectHomeworkInput() {
        this.lastid=0L;
        action = "list_my_tasktrack";
    }

    /**
     * The deliverer codes allowed for deliver_ut are 2, 3 and 4.
     */
    public @interface DeliverUserType {
        int TEACHER = 2;
        int STUDENT = 3;
        int PARENT = 4;
    }

    /**
     * The codes allowed for finished are 0 to 3.
     */
    public @interface FinishType {
        int NOT_SUBMIT = 0;
        int ALREADY_CHECKED = 1;
        int WAIT_FOR_CHECK = 2;
        int WAIT_FOR_PARENT = 3;
    }

    @Override
    public int currentPage() {
        // Paging here moves by lastid, not by page numbers, so asking for the current page throws.
        throw new UnsupportedOperationException("not support for currentPage");
    }

    @Override
    public int nextPage() {
        // Returns 0 every time and leaves lastid as it is.
        return 0;
    }

    @Override
    public int previousPage() {
        throw new UnsupportedOperationException("not support for previousPage");
    }

    @Override
    public void resetPage() {
        lastid=0L;
    }

    // maps the search catalog to the task type sent to the server
    public void setSearchCatalog(int searchCatalog) {
        // Only the codes 128, 256, 512 and 1024 set a task type; for example, 512 gives tasktype
        // 7. Any other code, such as 0, clears tasktype to null.
        this.searchCatalog = searchCatalog;

        if (searchCatalog == 128) {
            tasktype = 1;
        } else if (searchCatalog == 256) {
            tasktype = 6;
        } else if (searchCatalog == 512) {
            tasktype = 7;
        } else if (searchCatalog == 1024) {
            tasktype = 2;
        } else{
            tasktype = null;
        }

    }

    @Override
    public Map toMap() {
        // subjectid must be non-null before this call, because comparing it with 0 unboxes it. A
        // value of 0 is passed on as null.
        return toMap(new String[]{
                "action"
                , "lastid"
                , "subjectid"
                , "finished"
                , "createtimebefore"
                , "createtimeafter"
                , "deliver_ut"
                , "tasktype"
                , "result_from"
        }, new Object[]{
                action
                , lastid
                , (subjectid == 0 ? null : subjectid)
                , finished
                , createtimebefore
                , createtimeafter
                , deliver_ut
                , tasktype
                , result_from

        });

    }

}
