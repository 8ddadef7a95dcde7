/*
 * Lets a model report whether a given integer flag requires a process.
 */
package edu.evbetra.student.model.homework;

public interface RequireProcess {
    boolean processRequired(int flag);
}
