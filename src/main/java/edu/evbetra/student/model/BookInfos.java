/*
 * Holds four lists of id-and-name pairs: grades, subjects, versions and parts. It has no
 * behaviour.
 */
package edu.evbetra.student.model;

import java.util.List;

public class BookInfos {
    public List<IdAndName> grades;
    public List<IdAndName> subjects;
    public List<IdAndName> versions;
    public List<IdAndName> parts;
}
