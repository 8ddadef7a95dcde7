/*
 * Paged comment loaders for news articles and for lessons, created only through forArticle and
 * forLesson. Each one fixes a method name and an id in the CommentInput it hands to PagedLoader.
 * Each subclass overrides request to send the page input, as a map, to the matching API.
 */
package edu.evbetra.student.module.news.ui.adapter;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.CommentInput;
import edu.evbetra.student.module.knowledge.api.response.CommentOutput;
import edu.evbetra.student.module.main.api.input.PageInput;
import edu.evbetra.student.utils.PagedLoader;

public abstract class CommentRequest extends PagedLoader<CommentOutput> {

    /**
     * Private, so the two nested classes are the only subclasses.
     */
    private CommentRequest(String method, Long id) {
        super(new CommentInput(method, id));
    }

    public static CommentRequest forArticle(Long id) {
        return new ArticleCommentRequest("get_news_comment", id);
    }

    public static CommentRequest forLesson(Long lessonId) {
        return new LessonCommentRequest("getlessoncomment", lessonId);
    }

    private static class LessonCommentRequest extends CommentRequest {

        private LessonCommentRequest(String method, Long lessonId) {
            super(method, lessonId);
        }

        @Override
        protected io.reactivex.Observable<edu.evbetra.student.module.knowledge.api.response.CommentOutput> request(PageInput input) {
            // Lesson comments go through the knowledge API, with the getlessoncomment method set
            // in forLesson.
            return ApiProvider.getKnowLedgeApi().getLessonReply(input.toMap());
        }
    }

    private static class ArticleCommentRequest extends CommentRequest {

        private ArticleCommentRequest(String method, Long articleId) {
            super(method, articleId);
        }

        @Override
        protected io.reactivex.Observable<edu.evbetra.student.module.knowledge.api.response.CommentOutput> request(PageInput input) {
            // Article comments go through the news API, with get_news_comment set in forArticle.
            return ApiProvider.getNewsApi().getArticleComment(input.toMap());
        }
    }
}
