/*
 * A list of shared-lesson teachers that can be split at a fixed cut of three into a leading group
 * and the rest. The split keeps the order the list already holds, so the "top" teachers are the
 * first three entries as they were added; nothing is sorted here. Both split methods copy a
 * subList view into a new SharedTeachers, so later changes to this list's structure don't reach
 * the results.
 */
package edu.evbetra.student.model.lessonshare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("serial")
public class SharedTeachers extends ArrayList<SharedTeachers.SharedTeacher> {

    /**
     * Size of the leading group; topTeachers and otherTeachers both cut the list at this index.
     */
    private static final int TOP_COUNT = 3;

    public SharedTeachers() {
    }

    /**
     * A null collection gives an empty list instead of failing.
     */
    public SharedTeachers(Collection<SharedTeacher> collection) {
        if (collection != null) {
            addAll(collection);
        }
    }

    /**
     * 获取排名前三的老师
     */
    public SharedTeachers topTeachers() {
        // The end index is clamped to the size. With two teachers the range is 0..2, so both are
        // returned and otherTeachers is empty.
        List<SharedTeacher> subList = subList(0, size() < TOP_COUNT ? size() : TOP_COUNT);
        return new SharedTeachers(subList);
    }

    /**
     * 获取除排名前三外的其他老师
     */
    public SharedTeachers otherTeachers() {
        // The start index is clamped the same way. With five teachers this returns entries 3 and
        // 4; with three or fewer it returns an empty list.
        List<SharedTeacher> subList = subList(size() < TOP_COUNT ? size() : TOP_COUNT, size());
        return new SharedTeachers(subList);
    }

    public static class SharedTeacher implements Serializable {

        public String name;

        public String subject;

        public String school;

        public String avater;

        public int userId;

        public int watchCount;
        
        //科目id
        public int subjectId;
    }
}
