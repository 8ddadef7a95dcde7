/*
 * A list of subjects that also offers bean-style accessors, so it can be read or filled as if it
 * held a subjects property. setSubjects appends instead of replacing, and getSubjects returns this
 * same list.
 */
package edu.evbetra.student.model.lessonshare;

import edu.evbetra.student.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Subjects extends ArrayList<Subjects.Subject> implements Serializable {
    
    public Subjects() {
    }
    
    public Subjects(List<Subject> subjects) {
        setSubjects(subjects);
    }
    
    public List<Subject> getSubjects() {
        // Returns the list itself, not a copy, so changes made through the result change this
        // object.
        return this;
    }
    
    public void setSubjects(List<Subject> subjects) {
        // A null argument is ignored and leaves the list as it is.
        if (subjects == null)
            return;
        // Appends to what is already held, so two calls with [A] and [B] leave [A, B].
        addAll(subjects);
    }
    
    public void addSubject(Subject subject) {
        add(subject);
    }
    
    public void addSubject(int index, Subject subject) {
        add(index, subject);
    }
    
    /**
     * 获取科目
     * 
     * @param index 索引
     */
    public Subject getSubject(int index) {
        // The index is checked through ListUtils before get, so a bad index is handled there.
        ListUtils.checkIndex(this, index);
        return get(index);
    }
    
    public static class Subject implements Serializable {
        
        public String name;
        
        /** 科目id */
        public int subjectId;
        
    }
    
}
