/*
 * Holds one reply within a Comment's reply_data, with author names, content text and an is_self
 * flag.
 */
package edu.evbetra.student.module.knowledge.entity;

public class Reply {
    public long reply_id;
    public String realname;
    public long user_id;
    public String content;
    public String reply_realname;
    public boolean is_self;
}
