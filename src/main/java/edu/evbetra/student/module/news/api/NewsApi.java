/*
 * Declares a Retrofit interface for the news feature, and every endpoint in it targets the same
 * relative path news/. GET methods send their map as query parameters, and POST methods send it
 * form-encoded as fields. Requests to the same path therefore differ only by the contents of the
 * map, such as the action entry that the input classes in this package put in. Each method returns
 * a SchedulerObservable of its own response type.
 */
package edu.evbetra.student.module.news.api;

import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.knowledge.api.response.CommentOutput;
import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.news.api.response.ArticleClassifyInfo;
import edu.evbetra.student.module.news.api.response.ArticleDetailInfo;
import edu.evbetra.student.module.news.api.response.ArticleReplyInfo;
import edu.evbetra.student.module.news.api.response.MessageListInfo;
import edu.evbetra.student.module.news.api.response.OneCommentDetailInfo;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface NewsApi {

    /**
     * 文章文章分类
     * @return
     */
    @GET("news/")
    SchedulerObservable<ArticleClassifyInfo> getArticleClassify(@QueryMap Map<String,String> map);


    /**
     * Fetches one article's detail as ArticleDetailInfo; the map must carry the entries that tell
     * this request apart from the others at news/.
     */
    @GET("news/")
    SchedulerObservable<ArticleDetailInfo> getArticleDetail(@QueryMap Map<String, String> map);

    /**
     * 获取文章的评论
     * @param map
     * @return
     */
    @GET("news/")
    SchedulerObservable<CommentOutput> getArticleComment(@QueryMap Map<String, String> map);

    /**
     *
     * 发表文章评论
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("news/")
    SchedulerObservable<SetCommentOutput> sendArticleComment(@FieldMap Map<String, String> map);

    /**
     * 评论点赞
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("news/")
    SchedulerObservable<BaseResponse> commentSupport(@FieldMap Map<String, String> map);


    /**
     * 撤销评论点赞
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("news/")
    SchedulerObservable<BaseResponse> revokeThumb(@FieldMap Map<String, String> map);




    /**
     *
     *
     * 评论适配器点赞
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("news/")
    SchedulerObservable<BaseResponse> commentSupportAdapter(@FieldMap Map<String, String> map);


    /**
     * 撤销评论适配器中的评论的点赞
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("news/")
    SchedulerObservable<BaseResponse> revokeThumbAdapter(@FieldMap Map<String, String> map);

    /**
     *获得评论回复
     * @param map
     * @return
     */
    @GET("news/")
    SchedulerObservable<ArticleReplyInfo> getArticleReply(@QueryMap Map<String, String> map);


    /**
     * Loads the message list as MessageListInfo from the entries given in the query map.
     */
    @GET("news/")
    SchedulerObservable<MessageListInfo> getMessageList(@QueryMap Map<String, String> map);


    /**
     * Loads a single comment as OneCommentDetailInfo; FetchOneCommentInput produces a map with a
     * fixed action and the comment id for this kind of query.
     */
    @GET("news/")
    SchedulerObservable<OneCommentDetailInfo> fetchOneCommentDetail(@QueryMap Map<String, String> map);

}
