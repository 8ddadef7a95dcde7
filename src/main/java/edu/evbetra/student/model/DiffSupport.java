/*
 * Generic contract for comparing an item with an older one, by identity and by contents.
 */
package edu.evbetra.student.model;

public interface DiffSupport<T> {
    boolean areItemsTheSame(T oldItem);
    boolean areContentsTheSame(T oldItem);
}
