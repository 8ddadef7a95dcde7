/*
 * Asynchronous comment operations, each reporting through a success callback or an error callback.
 * In the CommentTools implementation, the three reply methods are fixed-kind forms of
 * submitComment, and the two thumb methods silently drop a call while another thumb call is still
 * locked.
 */
package edu.evbetra.student.module.main;

import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.news.api.response.OneCommentDetailInfo;
import edu.evbetra.student.utils.function.Callback;

public interface CommentService {

    /**
     * In CommentTools, replyType 1 targets the source item, 2 a comment and 3 a reply; any other
     * value throws IllegalArgumentException.
     */
    void submitComment(int replyType, String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback);

    void fetchComment(long commentId, Callback<OneCommentDetailInfo> successCallback, Callback<Throwable> errorCallback);

    void addThumb(Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback);

    void replyToSource(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback);

    void deleteComment(long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback);

    void revokeThumb(Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback);

    void replyToComment(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback);

    void replyToReply(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback);

}
