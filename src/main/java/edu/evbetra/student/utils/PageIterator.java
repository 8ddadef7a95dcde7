/*
 * Yields page requests one at a time through next, stops further pages with markEnd, and supplies
 * the pull-to-refresh request through requestRefresh.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.main.entity.BaseResponse;

import io.reactivex.Observable;

import java.util.Iterator;

public interface PageIterator<T extends BaseResponse & PagedList> extends Iterator<Observable<T>> {
    void markEnd(boolean forward);

    Observable<T> requestRefresh();
}
