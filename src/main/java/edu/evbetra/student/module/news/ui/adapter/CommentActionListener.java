/*
 * Callbacks from comment rows and the reply dialog to the screen holding the list; every method
 * receives the comment's list position first.
 */
package edu.evbetra.student.module.news.ui.adapter;

import edu.evbetra.student.module.knowledge.entity.Comment;

public interface CommentActionListener {

    void reply(int position, long targetId, long replyId, String realname);

    void showReplies(int position, Comment comment);

    void thumbUp(int position, long targetId);

    void cancelThumbUp(int position, long id);

    void openComment(int position, Comment comment);

    void refreshComment(int position, Comment comment);
}
