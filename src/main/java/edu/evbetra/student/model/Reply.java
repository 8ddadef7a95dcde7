/*
 * Data holder for one reply: its text, the author's name and id, and whether the current user
 * wrote it.
 */
package edu.evbetra.student.model;

public class Reply {
    public String content;
    public String realname;
    public long user_id;
    public boolean is_self;
    public String reply_realname; //回复给的昵称，为空或者null则是回复主帖
    public String reply_id; //回复给的回帖的id，为null或者空则是回复主帖
}
