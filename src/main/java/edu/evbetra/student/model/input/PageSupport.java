/*
 * Page cursor contract implemented by paged inputs such as LessonCommentInput.
 */
package edu.evbetra.student.model.input;

/** 分页服务 */
public interface PageSupport {
    int nextPage();
    int currentPage();
    int previousPage();
    void resetPage();
}
