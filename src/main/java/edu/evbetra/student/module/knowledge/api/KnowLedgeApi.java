/*
 * Declares the knowledge-module endpoints, with paths relative to ApiConfig.baseUrl. Every method
 * returns SchedulerObservable, so each request goes through ObservableCallAdapter. It executes on
 * the io scheduler, delivers its body on the Android main thread and reports non-2xx replies as
 * HttpException. Several methods share one path and differ only in their declared response type,
 * so the keys the caller puts in the map decide what the server returns and must match the method
 * chosen.
 */
package edu.evbetra.student.module.knowledge.api;

import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.knowledge.api.response.BookInfoOutput;
import edu.evbetra.student.module.knowledge.api.response.CommentOutput;
import edu.evbetra.student.module.knowledge.api.response.InUseAndUnUseSubjectInfo;
import edu.evbetra.student.module.knowledge.api.response.MaxWatchcountSharedLessonOutput;
import edu.evbetra.student.module.knowledge.api.response.OneLessonsDetailOutput;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.knowledge.api.response.SearchTopicQuestionOutput;
import edu.evbetra.student.module.knowledge.api.response.SetCommentOutput;
import edu.evbetra.student.module.knowledge.api.response.SimilarQuestion;
import edu.evbetra.student.module.knowledge.api.response.StudentAllSubjectCollectionInfo;
import edu.evbetra.student.module.knowledge.api.response.StudentVideoAnalysisInfo;
import edu.evbetra.student.module.knowledge.api.response.SubjectInfo;
import edu.evbetra.student.module.knowledge.api.response.TopicDetailOutput;
import edu.evbetra.student.module.knowledge.api.response.TopicStructsOutput;
import edu.evbetra.student.module.knowledge.api.response.VersionTextBookDetailInfoOutput;
import edu.evbetra.student.module.knowledge.entity.OneQuestionDetailInfo;
import edu.evbetra.student.module.knowledge.entity.YjLessonDetailInfo;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.me.api.response.BookInfoOutput2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface KnowLedgeApi {

    /**
     * Retrofit leaves out a null action from the query string.
     */
    @GET("student/subject/")
    SchedulerObservable<SubjectInfo> fetchAllSubject(@Query("action") String action);

    @GET("student/yj_lessons/")
    SchedulerObservable<StudentVideoAnalysisInfo> fetchVideoExplanation(@QueryMap Map<String, String> args);

    @GET("student/yj_questions/choice/")
    SchedulerObservable<OneQuestionDetailInfo> fetchStuLessonQuestion(@QueryMap Map<String, String> args);

    /**
     * qtype fills the path segment. For example, "choice" gives student/yj_questions/choice/, the
     * fixed path of fetchStuLessonQuestion.
     */
    @GET("student/yj_questions/{qtype}/")
    SchedulerObservable<SimilarQuestion> fetchSimilarQuestion(@Path("qtype") String qtype, @QueryMap Map<String, String> args);

    @GET("student/yj_products/")
    SchedulerObservable<InUseAndUnUseSubjectInfo> fetchSubjectMember(@QueryMap Map<String, String> args);

    @GET("student/stats/")
    SchedulerObservable<StudentAllSubjectCollectionInfo> fetchStuAllSubCollectionInfo(@QueryMap Map<String, String> args);

    /**
     * The action is fixed in the path string, so this call takes no arguments.
     */
    @GET("student/vgsv/?action=get_svgv")
    SchedulerObservable<BookInfoOutput2> fetchBookInfo2();

    @GET("student/vgsv/")
    SchedulerObservable<BookInfoOutput> fetchBookInfo(@QueryMap Map<String, String> args);

    /**
     * Same endpoint as fetchBookInfo; only the args decide which body comes back.
     */
    @GET("student/vgsv/")
    SchedulerObservable<VersionTextBookDetailInfoOutput> fetchBookChapter(@QueryMap Map<String, String> args);

    @GET("student/mobile/lesson/")
    SchedulerObservable<MaxWatchcountSharedLessonOutput> getMaxWatchcountSharedLesson(@QueryMap Map<String, String> args);

    /**
     * Shares this path with getMaxWatchcountSharedLesson, fetchOneYjLessonDetailInfo and
     * getLessonReply; the args pick the result.
     */
    @GET("student/mobile/lesson/")
    SchedulerObservable<SearchSharedLessonOutput> searchSharedLesson(@QueryMap Map<String, String> args);

    @GET("student/mobile/yj_special_topic/")
    SchedulerObservable<TopicStructsOutput> getTopicStructs(@QueryMap Map<String, String> args);

    @GET("student/mobile/yj_special_topic/")
    SchedulerObservable<TopicDetailOutput> getTopicDetail(@QueryMap Map<String, String> args);

    /**
     * Third method on this path after getTopicStructs and getTopicDetail; the args pick the
     * result.
     */
    @GET("student/mobile/yj_special_topic/")
    SchedulerObservable<SearchTopicQuestionOutput> searchTopicQuestion(@QueryMap Map<String, String> args);

    /**
     * The map is sent as form-encoded body fields, not as a query string.
     */
    @FormUrlEncoded
    @POST("student/mobile/yj_special_topic/")
    SchedulerObservable<BaseResponse> setTopicVideoViewNum(@FieldMap Map<String, String> parameter);

    @GET("student/mobile/lesson/")
    SchedulerObservable<OneLessonsDetailOutput> fetchOneYjLessonDetailInfo(@QueryMap Map<String, String> args);

    @GET("student/mobile/lesson/")
    SchedulerObservable<CommentOutput> getLessonReply(@QueryMap Map<String, String> args);

    /**
     * Posts to the same lesson path as modifyComment; the form fields tell the two requests apart.
     */
    @FormUrlEncoded
    @POST("student/mobile/lesson/")
    SchedulerObservable<SetCommentOutput> sendComment(@FieldMap Map<String, String> input);

    @GET("student/yj_questions/")
    SchedulerObservable<QuestionType> getQuestionType(@QueryMap Map<String, String> args);

    @GET("student/product_yjmemeber/")
    SchedulerObservable<YjLessonDetailInfo> fetchStudentYjLesson(@QueryMap Map<String, String> args);

    @FormUrlEncoded
    @POST("student/mobile/lesson/")
    SchedulerObservable<BaseResponse> modifyComment(@FieldMap Map<String, String> input);
}
