/*
 * Holds a text with its own id and a parent id, all strings; being Serializable lets it be written
 * out with Java serialization.
 */
package edu.evbetra.student.model.teacher;

import java.io.Serializable;

public class Content implements Serializable {

    public String text;
    public String id;
    public String parent;

    @Override
    public String toString() {
        return "Content{" +
                "text='" + text + '\'' +
                ", id='" + id + '\'' +
                ", parent='" + parent + '\'' +
                '}';
    }
}
