/*
 * Declares HTTP endpoints as Retrofit methods; Retrofit generates the implementation, and each
 * call returns a SchedulerObservable of the response body parsed into the declared type. Paths
 * have no leading slash, so they resolve against the client's base URL. GET methods turn their map
 * or @Query arguments into query-string entries, while @FormUrlEncoded POST and PUT methods send
 * theirs as a url-encoded form body. Many methods share a path and differ only in the map contents
 * the caller builds and the type the reply is parsed into.
 */
package edu.evbetra.student.module.me.api;

import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.knowledge.entity.GetLevelUnitPassCountOutput;
import edu.evbetra.student.module.knowledge.entity.MemberBasicInfo;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.me.api.response.ChangeClassResponse;
import edu.evbetra.student.module.me.api.response.CheckInOutput;
import edu.evbetra.student.module.me.api.response.ClassLintChartInfo;
import edu.evbetra.student.module.me.api.response.ClassMemberInfo;
import edu.evbetra.student.module.me.api.response.CouponNoticesResponse;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.module.me.api.response.FailedQuestionHomeInfo;
import edu.evbetra.student.module.me.api.response.FreeUseMemberInfo;
import edu.evbetra.student.module.me.api.response.IntegralRankOutput;
import edu.evbetra.student.module.me.api.response.IntegralRecordListOutput;
import edu.evbetra.student.module.me.api.response.OrderListInfo;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.me.api.response.SearchOrderListInfo;
import edu.evbetra.student.module.me.api.response.StatsGetWeakHistoryOutput;
import edu.evbetra.student.module.me.api.response.StudentFailedQuestionOutput;
import edu.evbetra.student.module.me.api.response.StudentRegisterInfo;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.module.me.api.response.UnReadNoticeCountInfo;
import edu.evbetra.student.module.me.api.response.WeeklyReportInfo;
import edu.evbetra.student.module.me.entity.ChildMemberInfo;
import edu.evbetra.student.module.me.entity.MemberProduct;
import edu.evbetra.student.module.me.entity.PayInfo;
import edu.evbetra.student.module.me.entity.ProductItem;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MeApi {
    /**
     * Each map key and value is sent as given. Retrofit rejects a map holding a null key or value,
     * so callers must drop absent parameters first.
     */
    @GET("student/yj_products/")
    SchedulerObservable<SearchOrderListInfo> searchOrder(@QueryMap Map<String, String> params);

    @GET("student/order/")
    SchedulerObservable<OrderListInfo> fetchFinishedOrder(@QueryMap Map<String, String> params);

    /**
     * Uses the same GET path as getLineChartData below; the two differ only in the query map the
     * caller passes and in the response class.
     */
    @GET("student/statistic/")
    SchedulerObservable<StatsGetWeakHistoryOutput> statsGetWeakHistory(@QueryMap Map<String, String> params);

    @GET("student/statistic/")
    SchedulerObservable<ClassLintChartInfo> getLineChartData(@QueryMap Map<String, String> params);

    @GET("student/stats/")
    SchedulerObservable<WeeklyReportInfo> fetchWeeklyReport(@QueryMap Map<String, String> params);

    @GET("student/mobile/yj_students/?action=getmybasicinfo")
    SchedulerObservable<MemberBasicInfo> getMyBasicInfo(@Query("student_id") Long stuId);

    /**
     * The Long argument is sent as the teacher_id query parameter.
     */
    @GET("student/mobile/yj_school_classes/?action=get_teacher_info_basic")
    SchedulerObservable<MemberBasicInfo> getTeacherInfoBasic(@Query("teacher_id") Long stuId);


    /**
     * This method and the next four POST to the same setting path with identical signatures, so
     * only the form map the caller builds tells the requests apart.
     */
    @FormUrlEncoded
    @POST("student/setting/")
    SchedulerObservable<StatusCode> onModifyStuInfo(@FieldMap Map<String, String> params);

    @GET("student/qiniu/")
    SchedulerObservable<QiNiuToken> stuGetQiniuToken(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/setting/")
    SchedulerObservable<StatusCode> onStuUploadIcon(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/setting/")
    SchedulerObservable<StatusCode> reportGender(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/setting/")
    SchedulerObservable<StatusCode> reportBirth(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/setting/")
    SchedulerObservable<StatusCode> stuReportSetting(@FieldMap Map<String, String> params);

    /**
     * Shares its PUT path with modify and changeClass below, which differ only in the reply type.
     */
    @FormUrlEncoded
    @PUT("student/mobile/yj_students/")
    SchedulerObservable<StatusCode> onStuResetPsw(@FieldMap Map<String, String> params);

    /**
     * Three GETs use this product path, told apart only by their query map and reply type.
     */
    @GET("student/mobile/m_product/")
    SchedulerObservable<ChildMemberInfo> checkStuMemberState(@QueryMap Map<String, String> params);

    @GET("student/mobile/m_product/")
    SchedulerObservable<MemberProduct> fetchStuMemberProductList(@QueryMap Map<String, String> params);

    @GET("student/mobile/m_product/")
    SchedulerObservable<ProductItem> fetchOneSubMemebrProduct(@QueryMap Map<String, String> params);

    @GET("student/mobile/yj_coupon/")
    SchedulerObservable<CouponResponse> listCoupon(@QueryMap Map<String, String> params);

    /**
     * Form POSTs on the product path; one reply is parsed as PayInfo, the other as
     * FreeUseMemberInfo.
     */
    @FormUrlEncoded
    @POST("student/mobile/m_product/")
    SchedulerObservable<PayInfo> onStuBuyProduct(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/mobile/m_product/")
    SchedulerObservable<FreeUseMemberInfo> onStuFreeUseProduct(@FieldMap Map<String, String> params);

    /**
     * role fills the {role} segment, so the path is chosen at call time, and Retrofit URL-encodes
     * the value, so a slash in it is escaped rather than adding a segment. The reply uses the
     * library's StatusCode type, not the module one imported above.
     */
    @GET("{role}/version/")
    SchedulerObservable<edu.evbetra.library.model.StatusCode> checkNewVersion(@Path("role") String role, @QueryMap Map<String, String> params);


    @FormUrlEncoded
    @POST("student/statistic/")
    SchedulerObservable<StudentFailedQuestionOutput> modifyErrorQuestions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/mobile/integral/")
    SchedulerObservable<IntegralRankOutput> addIntegral(@FieldMap Map<String, String> params);

    @GET("student/mobile/integral/")
    SchedulerObservable<IntegralRankOutput> integralRank(@QueryMap Map<String, String> params);

    @GET("student/mobile/integral/")
    SchedulerObservable<IntegralRecordListOutput> integralRecordList(@QueryMap Map<String, String> params);

    /**
     * Takes no arguments, so the request carries only the path and whatever the client adds.
     */
    @POST("student/mobile/logout/")
    SchedulerObservable<StatusCode> stuLogout();

    @GET("student/tpnotice/")
    SchedulerObservable<TpNoticeInfo> fetchTpNoticeList(@QueryMap Map<String, String> params);

    @GET("student/tpnotice/")
    SchedulerObservable<UnReadNoticeCountInfo> fetchUnreadCount(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/mobile/tpnotice/")
    SchedulerObservable<StatusCode> setOneNoticeNotified(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/statistic/")
    SchedulerObservable<BaseResponse> setStudentVideoViewNum(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/mobile/login/")
    SchedulerObservable<StudentLoginResponse> studentLogin(@FieldMap Map<String, String> params);

    /**
     * The action is fixed in the path string and the method takes no arguments, so every call
     * sends the same request; the same holds for getClassMember below.
     */
    @GET("student/mobile/tpnotice/?action=get_coupon_notices")
    SchedulerObservable<CouponNoticesResponse> getCouponNotices();

    @GET("student/mobile/yj_school_classes/?action=get_members_in_class")
    SchedulerObservable<ClassMemberInfo> getClassMember();

    @FormUrlEncoded
    @POST("student/mobile/register/")
    SchedulerObservable<StudentRegisterInfo> studentsRegister(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("student/mobile/yj_students/")
    SchedulerObservable<MemberBasicInfo> modify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @PUT("student/mobile/yj_students/")
    SchedulerObservable<ChangeClassResponse> changeClass(@FieldMap Map<String, String> params);

    @GET("student/register")
    SchedulerObservable<StatusCode> checkForRegister(@QueryMap Map<String, String> params);

    /**
     * subject_id is a primitive int, so it is always sent, 0 included.
     */
    @GET("student/statistic/?action=m_get_failed_question_home_page")
    SchedulerObservable<FailedQuestionHomeInfo> getFailedQuestionHomePage(@Query("subject_id") int subject_id);

    /**
     * The argument named subject is sent as the action query parameter.
     */
    @GET("checkin/")
    SchedulerObservable<CheckInOutput> checkIn(@Query("action")String subject);

    @GET("student/mobile/product_yjmemeber/")
    SchedulerObservable<GetLevelUnitPassCountOutput> getLevelUnitPassCount(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/mobile/product_yjmemeber/")
    SchedulerObservable<BaseResponse> saveMyYijiaoLessonQuestionNum(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("student/statistic/")
    SchedulerObservable<CheckInOutput> addOperateRecord(@FieldMap Map<String, String> params);

    /**
     * The reply is parsed as BaseResponse on this GET, while the form POST to the same path below
     * returns StatusCode.
     */
    @GET("utils/password/")
    SchedulerObservable<BaseResponse> getSmsCode(@QueryMap Map<String, String> params);

    /**
     * Uses five named form fields instead of a map; Retrofit leaves out any field whose argument
     * is null.
     */
    @FormUrlEncoded
    @POST("utils/password/")
    SchedulerObservable<StatusCode> onResetPassWord(@Field("action") String action, @Field("username") String username,
                                                    @Field("smscode") String smscode, @Field("password") String password,
                                                    @Field("user_type") String user_type);

    /**
     * The action and user_type are fixed in the path and only username is appended; the next
     * method works the same way.
     */
    @GET("utils/password/?action=get_user_phone&user_type=student")
    SchedulerObservable<StatusCode> fetchPhoneByUserName(@Query("username") String username);

    @GET("utils/password/?action=get_reset_password_sms&user_type=student")
    SchedulerObservable<StatusCode> fetchCodeByUserName(@Query("username") String username);


    @FormUrlEncoded
    @POST("device/")
    SchedulerObservable<StatusCode> stuUpdateDevice(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("feedback/")
    SchedulerObservable<StatusCode> stuFeedBack(@FieldMap Map<String, String> params);

    /**
     * The path holds the action; username is appended as a second query entry.
     */
    @GET("student/register?action=checkuserexists")
    SchedulerObservable<BaseResponse> checkUserExists(@Query("username") String username);


    /**
     * Sending and checking SMS codes use two separate paths; both take their parameters only from
     * the caller's map.
     */
    @GET("sms/sendcode/")
    SchedulerObservable<BaseResponse> onSendSmsCode(@QueryMap Map<String, String> params);

    @GET("sms/checkcode/")
    SchedulerObservable<StatusCode> onCheckSmsCode(@QueryMap Map<String, String> params);
}
