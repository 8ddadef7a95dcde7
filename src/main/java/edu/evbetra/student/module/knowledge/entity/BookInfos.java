/*
 * Groups the four id-and-name option lists that BookInfoOutput fills; parts receives the volume
 * rows.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.util.List;

public class BookInfos {
    public List<IdAndName> grades;
    public List<IdAndName> subjects;
    public List<IdAndName> versions;
    public List<IdAndName> parts;
}
