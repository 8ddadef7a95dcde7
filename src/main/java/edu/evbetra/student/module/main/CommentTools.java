/*
 * Builds CommentService instances for articles (type 1) and courses (type 2), each backed by its
 * own BaseCommentTool. The service forwards each call with its type, and the tool turns it into an
 * input map, picks the news or knowledge API and subscribes a ResponseObserver wired to the
 * caller's callbacks. Adding and revoking a thumb share one AtomicBoolean lock per tool, which
 * rejects overlapping calls and stays held until one second after the previous request finishes.
 */
package edu.evbetra.student.module.main;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.ModifyCommentInput;
import edu.evbetra.student.module.knowledge.api.input.SetCommentInput;
import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.news.api.input.AritcleReplyInput;
import edu.evbetra.student.module.news.api.input.FetchOneCommentInput;
import edu.evbetra.student.module.news.api.response.OneCommentDetailInfo;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;

import java.util.concurrent.atomic.AtomicBoolean;

public class CommentTools {

    /**
     * Each call returns a new service with a new tool, so services obtained separately do not
     * share a thumb lock.
     */
    public static CommentService getArticleCommentService() {
        return new CommentServiceImpl(1, createBaseTool());
    }

    public static CommentService getCourseCommentService() {
        return new CommentServiceImpl(2, createBaseTool());
    }

    private static class CommentServiceImpl extends BaseCommentTool implements CommentService {
        /**
         * 1 selects the article path and 2 the course path inside BaseCommentTool.
         */
        public final int type;
        public final BaseCommentTool tool;

        CommentServiceImpl(int type, BaseCommentTool tool) {
            this.type = type;
            this.tool = tool;
        }

        @Override
        public void submitComment(int replyType, String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback) {
            tool.submitComment(type, replyType, content, targetId, successCallback, errorCallback);
        }

        @Override
        public void fetchComment(long commentId, Callback<OneCommentDetailInfo> successCallback, Callback<Throwable> errorCallback) {
            tool.fetchComment(type, commentId, successCallback, errorCallback);
        }

        @Override
        public void addThumb(Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            tool.addThumb(type, commentId, successCallback, errorCallback);
        }

        @Override
        public void replyToSource(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback) {
            // The fixed reply kinds 1, 2 and 3 here and below map to replying to the source, to a
            // comment and to a reply in submitComment's switch.
            tool.submitComment(type, 1, content, targetId, successCallback, errorCallback);
        }

        @Override
        public void deleteComment(long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            tool.deleteComment(type, commentId, successCallback, errorCallback);
        }

        @Override
        public void revokeThumb(Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            tool.revokeThumb(type, commentId, successCallback, errorCallback);
        }

        @Override
        public void replyToComment(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback) {
            tool.submitComment(type, 2, content, targetId, successCallback, errorCallback);
        }

        @Override
        public void replyToReply(String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback) {
            tool.submitComment(type, 3, content, targetId, successCallback, errorCallback);
        }
    }

    private static CommentTools.BaseCommentTool createBaseTool() {
        return new BaseCommentTool();
    }

    private static class BaseCommentTool {
        /**
         * True while a thumb request is in flight or during its one-second cooldown. addThumb and
         * revokeThumb both use it, so at most one of them runs at a time per tool.
         */
        AtomicBoolean thumbLock = new AtomicBoolean(false);

        protected void releaseThumbLock() {
            // The reset is posted to the main looper after 1000 ms. For example, a request that
            // finishes at 300 ms keeps the lock until about 1300 ms, and taps in between are
            // dropped.
            new Handler(Looper.getMainLooper()).postDelayed(() -> thumbLock.set(false), 1000);
        }

        public void submitComment(int type, int replyType, String content, Long targetId, Callback<SetCommentOutput> successCallback, Callback<Throwable> errorCallback) {
            ResponseObserver<SetCommentOutput> observer = ResponseObserver.subscribeWithError(successCallback, errorCallback);

            SetCommentInput input = new SetCommentInput();
            input.content = content;
            // Course comments (type 2) use the "setcomment" action on the knowledge API, and every
            // other type uses "set_comment" on the news API.
            input.action = (type == 2) ? "setcomment" : "set_comment";
            switch (replyType) {
                case 1:
                    input.replyToSource(targetId);
                    break;
                case 2:
                    input.replyToComment(targetId);
                    break;
                case 3:
                    input.replyToReply(targetId);
                    break;
                // An unknown reply kind throws before any request is sent, so the observer built
                // above is never subscribed.
                default:
                    throw new IllegalArgumentException("not supported replay type");
            }
            ((type == 2) ? ApiProvider.getKnowLedgeApi().sendComment(input.toMap())
                    : ApiProvider.getNewsApi().sendArticleComment(input.toMap())).subscribe(observer);
        }

        public void fetchComment(int type, long commentId, Callback<OneCommentDetailInfo> successCallback, Callback<Throwable> errorCallback) {
            FetchOneCommentInput input = new FetchOneCommentInput();
            input.comment_id = commentId;
            // The news API is used whatever the type, and only the comment id is sent.
            ApiProvider.getNewsApi().fetchOneCommentDetail(input.toMap())
                    .subscribe(ResponseObserver.subscribeWithError(successCallback, errorCallback));
        }

        public void addThumb(int type, Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            // getAndSet returns the old value, so only the caller that flips it from false to true
            // sends a request. While the lock is held, the call is only logged and neither
            // callback runs.
            if (!thumbLock.getAndSet(true)) {
                AritcleReplyInput input = new AritcleReplyInput();
                input.action = "add_thumb";
                input.comment_id = commentId;
                ApiProvider.getNewsApi().commentSupport(input.toMap())
                        .subscribe(ResponseObserver.subscribeWithError(response -> {
                            // Success is delivered before the cooldown starts; on error the lock
                            // is released first and the error is reported after.
                            successCallback.accept(response);
                            releaseThumbLock();
                        }, e -> {
                            // On failure the lock is released and the error is passed on.
                            releaseThumbLock();
                            errorCallback.accept(e);
                        }));
            } else {
                Log.i("====_DefalutCommentTool", "addThumb: thumbLock is busy");
            }
        }

        public void deleteComment(int type, long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            ModifyCommentInput input = new ModifyCommentInput();
            input.setOperation("del");
            input.addCommentId(commentId);
            // Deletion goes to the knowledge API with operation "del" and the single comment id,
            // for either type.
            ApiProvider.getKnowLedgeApi().modifyComment(input.toMap())
                    .subscribe(ResponseObserver.subscribeWithError(successCallback, errorCallback));
        }


        public void revokeThumb(int type, Long commentId, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
            // Uses the same lock as addThumb, so a revoke sent during an add's cooldown is
            // dropped.
            if (!thumbLock.getAndSet(true)) {
                AritcleReplyInput input = new AritcleReplyInput();
                input.action = "revoke_thumb";
                input.comment_id = commentId;
                ApiProvider.getNewsApi().revokeThumb(input.toMap())
                        .subscribe(ResponseObserver.subscribeWithError(response -> {
                            successCallback.accept(response);
                            releaseThumbLock();
                        }, e -> {
                            releaseThumbLock();
                            errorCallback.accept(e);
                        }));
            } else {
                Log.i("====_DefalutCommentTool", "addThumb: thumbLock is busy");
            }
        }


    }
}
