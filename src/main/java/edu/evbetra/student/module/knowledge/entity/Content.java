/*
 * Holds one text entry with id, parent, count and level fields, and is serializable.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.io.Serializable;

public class Content implements Serializable {
    public String text;
    public String id;
    public String parent;
    public int count;
    public int level;

    /**
     * Leaves out count and level, so two entries that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return "Content{" +
                "text='" + text + '\'' +
                ", id='" + id + '\'' +
                ", parent='" + parent + '\'' +
                '}';
    }
}
