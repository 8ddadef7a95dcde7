/*
 * Plain question summary fields, plus an isChecked flag that starts false and that nothing here
 * changes.
 */
package edu.evbetra.student.model.teacher;

public class QuestionInfo {
    public String content;
    public String name;
    public long id;
    public int level;
    public int author;
    public String type;
    public long author_id;

    public boolean isChecked;
}
