/*
 * Interface exposing an id, a name and a count for one item.
 */
package edu.evbetra.student.module.main.entity;

public interface Item {
    long id();

    String name();

    long count();
}
