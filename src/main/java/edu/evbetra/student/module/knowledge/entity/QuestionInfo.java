/*
 * Holds a question's type, id, name, level, content and author fields, plus an isChecked flag.
 */
package edu.evbetra.student.module.knowledge.entity;

public class QuestionInfo {

    public String type;
    public long id;
    public long author_id;
    public String name;
    public int level;
    public String content;
    public int author;

    public boolean isChecked;
}
