/*
 * Declares the Retrofit endpoints for student tasks, paperwork and statistics; Retrofit generates
 * the implementation, and each method returns a stream that carries out the HTTP call. Most
 * methods share a few paths (student/mobile/tasks/, student/tasks/, paperwork/, student/stats/)
 * and differ only in the map they pass. The input classes in this package build such maps through
 * toMap, each with an action entry. GET methods send the map as query parameters, while the
 * @FormUrlEncoded POST and PUT methods send it as form fields in the request body. A few methods
 * put the action in the path itself and take one typed parameter instead of a map.
 */
package edu.evbetra.student.module.task.api;

import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.me.api.response.StatsGetWeakHistoryOutput;
import edu.evbetra.student.module.task.api.response.ChildRankByGradeOutput;
import edu.evbetra.student.module.task.api.response.ChildStatisticsByGradeOutput;
import edu.evbetra.student.module.task.api.response.GetTaskAllQuestionOutput;
import edu.evbetra.student.module.task.api.response.GetTaskRatioOutput;
import edu.evbetra.student.module.task.api.response.GetTaskStudentQuestionInfoOutput;
import edu.evbetra.student.module.task.api.response.ListHasnewSubjectOutput;
import edu.evbetra.student.module.task.api.response.PagerNumberOutput;
import edu.evbetra.student.module.task.api.response.PaperPendingOutput;
import edu.evbetra.student.module.task.api.response.PaperTaskStatusOutput;
import edu.evbetra.student.module.task.api.response.QuestionCheckOutput;
import edu.evbetra.student.module.task.api.response.ScanForLessonOutput;
import edu.evbetra.student.module.task.api.response.SubjectHomeworkInfo;
import edu.evbetra.student.module.task.api.response.SubmitPaperworkOutput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.api.response.TaskDiagnosisOutput;
import edu.evbetra.student.module.task.api.response.TaskInfoOutput;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TaskApi {

    @FormUrlEncoded
    @POST("student/mobile/tasks/")
    SchedulerObservable<BaseResponse> stuSubmitHomeWork(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("student/mobile/tasks/")
    SchedulerObservable<BaseResponse> taskLessonCorrectResult(@FieldMap Map<String, String> map);

    /**
     * This method and the next share the path student/tasks/ with fetchSubjectHomework, so only
     * the contents of the map tell the three requests apart.
     */
    @GET("student/tasks/")
    SchedulerObservable<TaskDetailInfoOutput> getOneStudentOneTaskDetailInfo(@QueryMap Map<String, String> map);

    @GET("student/tasks/")
    SchedulerObservable<TaskDetailInfoOutput> getOneStudentOneTaskFailedQuestionInfo(@QueryMap Map<String, String> map);

    @GET("paperwork/")
    SchedulerObservable<PagerNumberOutput> getPaperNum(@QueryMap Map<String, String> map);

    /**
     * The action is fixed in the relative URL and Retrofit appends examid after it, so examid "12"
     * requests paperwork/?action=scanforlesson&examid=12.
     */
    @GET("paperwork/?action=scanforlesson")
    SchedulerObservable<ScanForLessonOutput> scanforlesson(@Query("examid") String examid);

    @GET("paperwork/")
    SchedulerObservable<PaperPendingOutput> getPaperPending(@QueryMap Map<String, String> map);

    @GET("paperwork/")
    SchedulerObservable<PaperTaskStatusOutput> getPaperTaskStatus(@QueryMap Map<String, String> map);

    /**
     * Retrofit appends taskid to the fixed action the same way, so taskid 42 ends with &taskid=42.
     * getTaskRatioInfo below is built likewise.
     */
    @GET("student/mobile/tasks/?action=get_task_all_question")
    SchedulerObservable<GetTaskAllQuestionOutput> getTaskAllQuestion(@Query("taskid") long taskid);

    @GET("student/mobile/tasks/?action=get_task_ratio_info")
    SchedulerObservable<GetTaskRatioOutput> getTaskRatioInfo(@Query("taskid") long taskid);

    @GET("student/mobile/tasks/")
    SchedulerObservable<GetTaskStudentQuestionInfoOutput> getTaskStudentQuestionInfo(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<QuestionCheckOutput> getQuestionResult(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<TaskInfoOutput> getTaskInfo(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<TaskDiagnosisOutput> getTaskDiagnosis(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("paperwork/")
    SchedulerObservable<SubmitPaperworkOutput> submitPaperwork(@FieldMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<StatsGetWeakHistoryOutput> getTaskWeak(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("student/mobile/tasks/")
    SchedulerObservable<BaseResponse> submitCheckHomeWork(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("student/mobile/tasks/")
    SchedulerObservable<BaseResponse> submitOtherTask(@FieldMap Map<String, String> map);

    /**
     * This is the only PUT here; it sends a form body, and its response is read as StatusCode
     * rather than BaseResponse.
     */
    @FormUrlEncoded
    @PUT("student/mobile/tasks/")
    SchedulerObservable<StatusCode> upLoadTaskRead(@FieldMap Map<String, String> map);

    //获取任务列表
    @GET("student/tasks/")
    SchedulerObservable<SubjectHomeworkInfo> fetchSubjectHomework(@QueryMap Map<String, String> map);

    @GET("student/stats/")
    SchedulerObservable<StuOneSubErrorQuestionInfo> fetchOneSubErrorQuestionList(@QueryMap Map<String, String> map);

    /**
     * Same request as fetchOneSubErrorQuestionList; only the return type, Observable, differs.
     */
    @GET("student/stats/")
    Observable<StuOneSubErrorQuestionInfo> fetchOneSubErrorQuestionListForBlock(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<ListHasnewSubjectOutput> listHasnewSubject(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<ChildStatisticsByGradeOutput> getChildStatisticsByGrade(@QueryMap Map<String, String> map);

    @GET("student/mobile/tasks/")
    SchedulerObservable<ChildRankByGradeOutput> getChildRankByGrade(@QueryMap Map<String, String> map);
}
