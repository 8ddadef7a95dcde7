/*
 * Pages through lesson comments. The page counter starts at 1 and moves through the PageSupport
 * methods. toMap sends action, resource_id and the current page through BaseInput's key and value
 * arrays.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.PageSupport;

import java.util.Map;

public class LessonCommentInput extends BaseInput implements PageSupport {
    public String action = "getlessoncomment";
    public Integer resource_id;
    public Integer page = 1;


    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action", "resource_id", "page"},
                new Object[]{action, resource_id, page});
    }

    @Override
    public int nextPage() {
        return ++page;
    }

    @Override
    public int currentPage() {
        return page;
    }

    @Override
    public int previousPage() {
        // Has no lower bound, so calling it at page 1 yields 0.
        return --page;
    }

    @Override
    public void resetPage() {
        page = 1;
    }
}
