/*
 * Response to sending a comment: the comment's id and content plus a return code and a message.
 */
package edu.evbetra.student.model.output;

public class SendCommentInfo {

    public int id;
    public String content;
    public int retcode;
    public String msg;
    
}
