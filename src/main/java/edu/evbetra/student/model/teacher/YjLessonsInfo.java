package edu.evbetra.student.model.teacher;

/**
 * Summary of one lesson: its id, author id, name and description.
 */
public class YjLessonsInfo {

    public long id;
    public String description;
    public long author_id;
    public String name;
}
