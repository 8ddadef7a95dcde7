/*
 * Contract for a source that returns a list of items and a hashMore flag.
 */
package edu.evbetra.student.utils;

import java.util.List;

public interface PagedList<T> {

    List<T> getList();

    boolean hashMore();

}
