/*
 * Read-only view of a question: id, indexes, two flags and a ratio.
 */
package edu.evbetra.student.module.main.entity;

public interface IDetailQuestion {

    long getId();

    int getIndex();

    boolean isTcs();

    boolean isPaper();

    int getSubIndex();

    double getRatio();
}
