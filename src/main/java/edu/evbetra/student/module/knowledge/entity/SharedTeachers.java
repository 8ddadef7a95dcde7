/*
 * A list of SharedTeacher entries that can split itself into the first three and the rest.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SharedTeachers extends ArrayList<SharedTeachers.SharedTeacher> {
    private final static int TOP_COUNT = 3;

    public SharedTeachers() {}

    /**
     * A null collection leaves the list empty.
     */
    public SharedTeachers(Collection<SharedTeacher> teachers) {
        if (teachers != null) {
            addAll(teachers);
        }
    }

    /**
     * Both splits copy a subList view into a new list, so later changes to this list do not reach
     * them. Five teachers give three top and two others; two teachers give two top and none
     * others.
     */
    public SharedTeachers otherTeachers() {
        return new SharedTeachers(subList(size() < TOP_COUNT ? size() : TOP_COUNT,size()));
    }
    public SharedTeachers topTeachers() {
        return new SharedTeachers(subList(0, size() < TOP_COUNT ? size() : TOP_COUNT));
    }

    public static class SharedTeacher implements Serializable{
        public String name;
        public String school;
        public String subject;
        public String avater;
        public int userId;
        public int watchCount;
        public int subjectId;
    }
}
