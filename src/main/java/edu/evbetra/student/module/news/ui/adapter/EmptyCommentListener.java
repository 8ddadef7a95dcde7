/*
 * Gives each CommentActionListener method it overrides an empty body, so a caller can pass it
 * where a listener is needed and override only the callbacks it cares about.
 */
package edu.evbetra.student.module.news.ui.adapter;

import edu.evbetra.student.module.knowledge.entity.Comment;

/**
 * 评论interface的空实现
 */
public class EmptyCommentListener implements CommentActionListener {
    @Override
    public void thumbUp(int index, long articleId) {
    }

    @Override
    public void showReplies(int index, Comment comment) {
    }

    @Override
    public void reply(int index, long articleId, long commentId, String content) {
    }

    @Override
    public void cancelThumbUp(int index, long articleId) {
    }

    @Override
    public void openComment(int index, Comment comment) {
    }

    @Override
    public void refreshComment(int index, Comment comment) {
    }
}
