/*
 * Contract for a page cursor: read, advance, step back and reset.
 */
package edu.evbetra.student.module.main.entity;

public interface PageSupport {

    int currentPage();

    int nextPage();

    int previousPage();

    void resetPage();
}
