/*
 * A list of subjects that is itself an ArrayList, so its wrapper methods add to, read from and
 * return this same list. Each Subject pairs a numeric id with a name.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Subjects extends ArrayList<Subjects.Subject> implements Serializable {

    public Subjects() {
    }

    public Subjects(List<Subject> subjects) {
        setSubjects(subjects);
    }

    public void addSubject(int position, Subject subject) {
        add(position, subject);
    }

    public void addSubject(Subject subject) {
        add(subject);
    }

    public Subject getSubject(int position) {
        AppUtils.checkBounds(this, position);
        return get(position);
    }

    public List<Subject> getSubjects() {
        // Returns this object itself, not a copy, so changes made through the result change this
        // list.
        return this;
    }

    public void setSubjects(List<Subject> subjects) {
        // A null argument leaves the list unchanged; otherwise the elements are appended after any
        // already held.
        if (subjects != null) {
            addAll(subjects);
        }
    }

    public static class Subject implements Serializable {
        public int subjectId;
        public String name;
    }


}
