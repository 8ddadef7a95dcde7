/*
 * Lets an item compare itself to another for identity and for contents.
 */
package edu.evbetra.student.module.main.entity;

public interface DiffSupport<T> {
    boolean areItemsTheSame(T item);

    boolean areContentsTheSame(T item);
}
