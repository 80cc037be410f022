/*
 * Declares the app's backend HTTP API as one Retrofit interface, so every method is a request
 * description rather than code: the annotations give the verb, the path and where each argument
 * goes, which is a form field, a query parameter, a header or a raw body. Every call returns a
 * HttpCall over a BaseResultModel envelope, or over a bare ResponseBody for downloads, and the
 * caller decides when and how to run it. Some methods wrap their payload in a second
 * BaseGatewayModel envelope. Several calls carry the user id in the X-Lansaren-UserID header
 * instead of a parameter. Paths that start with a slash resolve from the host root, and paths
 * without one resolve against the base URL's path.
 */
package com.lansaren.dimensionplus.net;

import androidx.annotation.Keep;

import com.lansaren.android.model.AccountModel;
import com.lansaren.android.model.BaseGatewayModel;
import com.lansaren.android.model.BaseResultModel;
import com.lansaren.android.model.CloseupPullModel;
import com.lansaren.android.model.CommPageModel;
import com.lansaren.android.model.DepthInfoModel;
import com.lansaren.android.model.DeviceCheckResultModel;
import com.lansaren.android.model.OrderSugList;
import com.lansaren.android.model.PoincareProgressListModel;
import com.lansaren.android.model.ProjectCreateModel;
import com.lansaren.android.model.ProjectFinishTimeModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ProjectProcessProgress;
import com.lansaren.android.model.ProjectQueueTimeModel;
import com.lansaren.android.model.SmsCodeModel;
import com.lansaren.android.model.SugProjectModel;
import com.lansaren.android.model.VerifyGenerateModel;
import com.lansaren.android.model.VerifyModifyModel;
import com.lansaren.android.model.WakeUpCreateModel;
import com.google.gson.JsonObject;
import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.dimensionplus.model.AccessTokenModel;
import com.lansaren.dimensionplus.model.ActivePrecedeMode;
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo;
import com.lansaren.dimensionplus.model.ActivityBindModel;
import com.lansaren.dimensionplus.model.ActivityConfig;
import com.lansaren.dimensionplus.model.AppConfigModel;
import com.lansaren.dimensionplus.model.AppVersionModel;
import com.lansaren.dimensionplus.model.AuthModel;
import com.lansaren.dimensionplus.model.AvatarDataModel;
import com.lansaren.dimensionplus.model.BannerResult;
import com.lansaren.dimensionplus.model.BatchDetailProjectModel;
import com.lansaren.dimensionplus.model.BusinessHostModel;
import com.lansaren.dimensionplus.model.CacheDetailModel;
import com.lansaren.dimensionplus.model.CameraFovModels;
import com.lansaren.dimensionplus.model.ClearListModel;
import com.lansaren.dimensionplus.model.EmptyDataModel;
import com.lansaren.dimensionplus.model.FeedbackQuestionTypeListModel;
import com.lansaren.dimensionplus.model.GaloisRomUrlModel;
import com.lansaren.dimensionplus.model.GatewayPermissionListModel;
import com.lansaren.dimensionplus.model.IdentityListModel;
import com.lansaren.dimensionplus.model.InfoDownloadModel;
import com.lansaren.dimensionplus.model.LoginUrlModel;
import com.lansaren.dimensionplus.model.LoginUserModel;
import com.lansaren.dimensionplus.model.MessageListResult;
import com.lansaren.dimensionplus.model.MessageOverviewListResult;
import com.lansaren.dimensionplus.model.PictureMessageModel;
import com.lansaren.dimensionplus.model.PoincareScanUploadAuthModel;
import com.lansaren.dimensionplus.model.PointDownloadModel;
import com.lansaren.dimensionplus.model.PollingAlignResourceModel;
import com.lansaren.dimensionplus.model.ProjectDownloadVerifyModel;
import com.lansaren.dimensionplus.model.ProjectListResult;
import com.lansaren.dimensionplus.model.ProjectSubmitResponseModel;
import com.lansaren.dimensionplus.model.ServerFirmwareResponse;
import com.lansaren.dimensionplus.model.SharePasswordModel;
import com.lansaren.dimensionplus.model.ShouldShowPhoneGuideModel;
import com.lansaren.dimensionplus.model.SplashBannerResult;
import com.lansaren.dimensionplus.model.SubMitPhoneOriginDataModel;
import com.lansaren.dimensionplus.model.TokenRefreshModel;
import com.lansaren.dimensionplus.model.UserConfigModel;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.model.VROnlineModel;
import com.lansaren.dimensionplus.model.VRProjectInfoModel;
import com.lansaren.dimensionplus.mine.login.wechat.WechatLoginRequestModel;
import com.lansaren.dimensionplus.mine.login.wechat.WechatLoginResultModel;
import com.lansaren.dimensionplus.model.ValidateFileResponseModel;
import com.lansaren.module_device_manage.DeviceBindModel;
import com.lansaren.module_device_manage.DeviceCheckModel;
import com.lansaren.module_device_manage.DeviceHistoryListModel;
import com.lansaren.module_device_manage.UserDeviceConfigResponseModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

@Keep
public interface ApiService {
    @FormUrlEncoded
    @POST("/app/v1/client/device/bind.json")
    HttpCall<BaseResultModel<DeviceBindModel>> deviceBind(@Field("device") String device);


    /**
     * A GET, so the device serial numbers travel as one sns query string rather than a form body.
     * The payload tells the caller the bind state of those devices.
     */
    @GET("/app/device/team/batch/check.json")
    HttpCall<BaseResultModel<DeviceCheckResultModel>> checkDeviceBindStatus(@Query("sns") String sns);


    /**
     * Declared with the raw BaseResultModel type, so no concrete type is bound for the payload.
     * Callers of this unbind request can rely only on the envelope, not on typed data.
     */
    @FormUrlEncoded
    @POST("/app/v1/client/device/unbind.json")
    HttpCall<BaseResultModel> deviceUnBind(@Field("id") String id);

    /**
     * The acting user goes in the X-Lansaren-UserID header, and the message id goes as a primitive
     * long form field. Because the id is primitive it is always sent, even when it is 0.
     */
    @FormUrlEncoded
    @POST("/app/message/delete.json")
    HttpCall<BaseResultModel<EmptyDataModel>> deleteMessage(@Header("X-Lansaren-UserID") String realseeuserID,
                                                            @Field("message_id") long message_id);

    /**
     * Validates a device by its name through a form field. The DeviceCheckModel payload is the
     * server's verdict for that name.
     */
    @FormUrlEncoded
    @POST("/app/v1/client/device/validate.json")
    HttpCall<BaseResultModel<DeviceCheckModel>> checkDevice(@Field("name") String name);

    /**
     * Paged history: page and page_size are primitive ints, so both are always sent. Page
     * numbering, from 0 or from 1, is set by the server.
     */
    @FormUrlEncoded
    @POST("/app/v1/client/device/historylist.json")
    HttpCall<BaseResultModel<DeviceHistoryListModel>> deviceHistoryList(@Field("page") int page,
                                                                        @Field("page_size") int page_size);

    /**
     * The int type selects which feedback template list the server returns. The template type and
     * code it returns feed submitFeedback's type and tag fields.
     */
    @FormUrlEncoded
    @POST("/app/v1/client/user/feedback/template/list.json")
    HttpCall<BaseResultModel<FeedbackQuestionTypeListModel>> getFeedbackType(@Field("type") int type);


    /**
     * Requests an SMS code for the phone. The type and point strings are sent as given and dropped
     * from the form when null.
     */
    @FormUrlEncoded
    @POST("/app/v1/sms/auth/send.json")
    HttpCall<BaseResultModel> send(@Field("phone") String phone,
                                   @Field("type") String type,
                                   @Field("point") String point);

    /**
     * A second way of getting a verify code by phone and type, on a different path from send. Like
     * send, its envelope carries no typed data.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/verify/code.json")
    HttpCall<BaseResultModel> getVerify(@Field("phone") String phone,
                                        @Field("type") String type);

    /**
     * Fetches the app entry configuration with no parameters. It carries no user header, so only
     * whatever the shared client attaches identifies the caller.
     */
    @GET("/app/v1/hi/entry.json")
    HttpCall<BaseResultModel<AppConfigModel>> appConfig();

    /**
     * Phone login with the SMS message_code. A null invitation_code is left out of the form. The
     * two-String login overload further down is a separate endpoint, and Java picks between them
     * by argument count.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/login.json")
    HttpCall<BaseResultModel<UserModel>> login(@Field("phone") String phone,
                                               @Field("message_code") String message_code,
                                               @Field("invitation_code") String invitation_code);

    @POST("/app/device/upgrade")
    HttpCall<BaseResultModel<ServerFirmwareResponse>> getServerFirmwareVersion();


    /**
     * Login after a captcha check: token, process_id and code are the values the check produced,
     * sent as form fields. It returns the same UserModel as the phone login.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/geetest/v2/login.json")
    HttpCall<BaseResultModel<UserModel>> geetestLogin(@Field("token") String token,
                                                      @Field("process_id") String process_id,
                                                      @Field("code") String code);


    /**
     * The path has no leading slash, so it is resolved against the base URL's path, not the host
     * root. The Java parameter named string is sent as url_params.
     */
    @FormUrlEncoded
    @POST("app/v1/project/wakeup/create.json")
    HttpCall<BaseResultModel<WakeUpCreateModel>> wakeUpCreate(@Field("url_params") String string,
                                                              @Field("offline_id") String offline_id,
                                                              @Field("vr_gps") String vr_gps);

    /**
     * The user id goes as a query parameter. The payload is a bare list of tag strings with no
     * wrapper model.
     */
    @GET("/app/v1/hi/user/tag/detail.json")
    HttpCall<BaseResultModel<List<String>>> getTags(@Query("user_id") String user_id);

    /**
     * Posts the current token as a form field. The TokenRefreshModel in the envelope holds what
     * the server returns in its place.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/module/refresh.json")
    HttpCall<BaseResultModel<TokenRefreshModel>> refreshToken(@Field("token") String token);


    /**
     * 将在线打开最后一个激活切换为下载状态（重置活跃标示位）
     *
     * @param user_id
     * @param resource_code
     * @return
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/custom/recall.json")
    HttpCall<BaseResultModel> setProjectInactive(@Field("resource_code") String resource_code,
                                                 @Field("user_id") String user_id);

    /**
     * 批量设置消息已读
     *
     * @param realseeuserID
     * @param message_type
     * @return
     */
    @POST("/app/message/read/all.json")
    HttpCall<BaseResultModel<EmptyDataModel>> setMessageReadAll(@Header("X-Lansaren-UserID") String realseeuserID,
                                                                @Query("message_type") String message_type);

    /**
     * 单个设置消息设置已读
     *
     * @param realseeuserID
     * @param message_id
     * @return
     */
    @FormUrlEncoded
    @POST("/app/message/read/single.json")
    HttpCall<BaseResultModel<EmptyDataModel>> setMessageReadSingle(@Header("X-Lansaren-UserID") String realseeuserID,
                                                                   @Field("message_id") long message_id);

    /**
     * 首页消息概览
     *
     * @param realseeuserID
     * @return
     */
    @GET("/app/message/overview.json")
    HttpCall<BaseResultModel<MessageOverviewListResult>> getMessageOverview(@Header("X-Lansaren-UserID") String realseeuserID);

    /*获取消息列表*/

    @GET("/app/message/list.json")
    HttpCall<BaseResultModel<MessageListResult>> getMessageList(@Header("X-Lansaren-UserID") String realseeuserID,
                                                                @Query("message_type") String message_type,
                                                                @Query("page") int page,
                                                                @Query("page_size") int page_size);

    /**
     * The relative path resolves against the base URL's path. enable is a primitive int, so it is
     * always sent, and the server decides which values turn the password on or off. The same
     * SharePasswordModel comes back as from updateSharePassword.
     */
    @FormUrlEncoded
    @POST("app/project/v1/password/switch.json")
    HttpCall<BaseResultModel<SharePasswordModel>> switchSharePassword(@Field("custom_id") long custom_id,
                                                                      @Field("link_code") String link_code,
                                                                      @Field("enable") int enable);

    /**
     * Same custom_id and link_code pair as switchSharePassword, but with the new password text. A
     * null password is dropped from the form, not sent empty.
     */
    @FormUrlEncoded
    @POST("app/project/v1/password/update.json")
    HttpCall<BaseResultModel<SharePasswordModel>> updateSharePassword(@Field("custom_id") long custom_id,
                                                                      @Field("link_code") String link_code,
                                                                      @Field("password") String password);


    /**
     * 提交反馈
     *
     * @param type        反馈类型 上述反馈类型列表type字段 必填
     * @param tag         模版类型 上述反馈类型列表code字段
     * @param target_code 反馈标的编码 必填
     * @param email       反馈邮箱
     * @param content     反馈内容 选填
     * @return
     */
    @FormUrlEncoded
    @POST("/app/v1/client/user/feedback/submit.json")
    HttpCall<BaseResultModel<EmptyDataModel>> submitFeedback(@Field("type") int type,
                                                             @Field("tag") String tag,
                                                             @Field("target_code") String target_code,
                                                             @Field("email") String email,
                                                             @Field("content") String content
    );


    /**
     * 获取寻址用的 账号中心地址(id / 重置密码 / 激活等)
     *
     * @param url_type
     * @return
     */
    @GET("/app/v1/client/user/loginurl.json")
    HttpCall<BaseResultModel<LoginUrlModel>> loginUrl(@Query("url_type") String url_type);

    /**
     * 获取用户、个性化配置接口
     *
     * @return
     */
    @GET("/app/v1/hi/module/config.json")
    HttpCall<BaseResultModel<UserModel>> getUserConfig();

    /**
     * 登出
     *
     * @return
     */
    @POST("/app/v1/hi/user/logout.json")
    HttpCall<BaseResultModel<UserModel>> logout();

    /**
     * 修改用户信息
     *
     * @param getFullRequestParamsMap
     * @return
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/modify.json")
    HttpCall<BaseResultModel<AvatarDataModel>> modifyUserInfo(@FieldMap Map<String, String> getFullRequestParamsMap);


    @Headers({"Content-Type: application/json",
            "CONNECT_TIMEOUT:5000",
            "READ_TIMEOUT:5000",
            "WRITE_TIMEOUT:5000"
    })
    @GET("/app/v1/hi/v3/project/search.json")
    HttpCall<BaseResultModel<ProjectListResult>> searchProject(@Query("user_id") String user_id,
                                                               @Query("user_identity") String user_identity,
                                                               @Query("divide_id") String divide_id,
                                                               @Query("page_size") int page_size,
                                                               @Query("order") String order,
                                                               @Query("desc") String desc,
                                                               @Query("name") String name,
                                                               @Query("project_id") String project_id);

    /**
     * 获取服务端返回建议的ak
     * 服务端根据两个标识 返回上传或者下载的ak
     *
     * @param ak              客户端访问的ak 正式服ak的固定值,如果是其他,可能是测试环境
     * @param auth_folder_uri 认证文件夹uri 不需要+/(若是上传需要末尾有一个+)
     * @param idenname        用户所属的部门简称 (管理后台的user_name)
     * @param primaryids      (上传时必传)用户所属的部门编码, 多个部门用逗号分隔(获取线上url时传recordid，directory为directory,获取导览相机离线zip路径recordid，directory传UPLOAD+指定的目录名)
     * @return
     */
    @GET("/app/v1/hi/project/cos/token.json")
    HttpCall<BaseResultModel<AuthModel>> getAuthInfo(@Query("ak") String ak, @Query("auth_folder_uri") String auth_folder_uri, @Query("idenname") String idenname, @Query("primaryids") String primaryids);


    /**
     * Banner list for the user in the X-Lansaren-UserID header. Retrofit drops the header when the
     * id is null.
     */
    @GET("/app/banner/list.json")
    HttpCall<BaseResultModel<BannerResult>> getBannerList(@Header("X-Lansaren-UserID") String realseeuserID);


    /**
     * The project query names the package whose latest version details are returned in
     * AppVersionModel.
     */
    @GET("/app/v1/hi/client/package/detail.json")
    HttpCall<BaseResultModel<AppVersionModel>> getAppVersion(@Query("project") String project);


    /**
     * 获取当前登录的资源信息
     *
     * @param resource_code
     * @param user_id
     * @param page
     * @param page_size
     * @return
     */
    @GET("/app/v1/hi/v3/custom/active/list.json")
    HttpCall<BaseResultModel<ActiveSpaceListInfo>> activeListInfo(@Query("resource_code") String resource_code,
                                                                   @Query("user_id") String user_id,
                                                                   @Query("page") int page,
                                                                   @Query("page_size") int page_size
    );

    /**
     * 激活空间（购买套餐获得空间数）
     *
     * @param resource_code     设备编码
     * @param action_num        获得空间数
     * @param charging_identity 获取的计费套餐码
     * @return
     */
    @FormUrlEncoded
    @POST("app/v1/vr/active")
    HttpCall<BaseResultModel<VROnlineModel>> active(@Field("resource_code") String resource_code,
                                                    @Field("action_num") int action_num,
                                                    @Field("charging_identity") String charging_identity);

    /**
     * 续激活计费套餐
     *
     * @param resource_code     设备编码
     * @param action_num        获得空间数
     * @param charging_identity 获取的计费套餐码
     * @return
     */
    @FormUrlEncoded
    @POST("app/v1/vr/active/extend")
    HttpCall<BaseResultModel<VROnlineModel>> extendActive(@Field("resource_code") String resource_code,
                                                          @Field("action_num") int action_num,
                                                          @Field("charging_identity") String charging_identity);

    /**
     * 获取激活预订单信息
     *
     * @param resource_code
     * @return
     */
    @GET("app/v1/vr/active/precede")
    HttpCall<BaseResultModel<ActivePrecedeMode>> activePrecede(@Query("resource_code") String resource_code);

    /**
     * The renewal counterpart of activePrecede: same resource_code query and same
     * ActivePrecedeMode payload, but under the extend path. The path is relative, so it is
     * resolved against the base URL's path.
     */
    @GET("app/v1/vr/active/extend/precede")
    HttpCall<BaseResultModel<ActivePrecedeMode>> extendActivePrecede(@Query("resource_code") String resource_code);

    /**
     * The Java parameter is named project_id, but its value goes out under the resource_code query
     * key. The payload is a paged list of ProjectModel.
     */
    @GET("app/favorite/list")
    HttpCall<BaseResultModel<CommPageModel<ProjectModel>>> favoriteList(@Query("resource_code") String project_id,
                                                                        @Query("page") int page,
                                                                        @Query("page_size") int page_size);


    /**
     * Fetches the regular activity configuration with no arguments. It uses a root-relative path,
     * unlike most activation calls.
     */
    @GET("/app/activity/regular/config.json")
    HttpCall<BaseResultModel<ActivityConfig>> activityConfig();

    @POST()
    HttpCall<BaseResultModel<ActivityBindModel>> activityBind(@Url String url, @Body Map<String, String> body, @Header("Content-Type") String header);

    //获取账户信息
    @GET("app/v1/trade/account/info")
    HttpCall<BaseResultModel<AccountModel>> accountInfo();

    /**
     * 替换设备
     *
     * @param charging_identity 计费套餐
     * @param resource_code     原始设备编码
     * @param target_code       替换目标设备编码
     */
    @FormUrlEncoded
    @POST("app/v1/vr/active/replace")
    HttpCall<BaseResultModel<EmptyDataModel>> activeReplace(@Field("charging_identity") String charging_identity,
                                                            @Field("resource_code") String resource_code,
                                                            @Field("target_resource_code") String target_code);

    /**
     * 获取权限列表
     *
     * @param user_id
     * @param device_model
     * @param soc_model
     * @return
     */
    @GET("app/permission/list.json")
    HttpCall<BaseResultModel<GatewayPermissionListModel>> getPermissionList(@Header("X-Lansaren-UserID") String user_id,
                                                                            @Query("device_model") String device_model,
                                                                            @Query("soc_model") String soc_model);


    /**
     * An overload of searchProject with only paging; Java picks it when called with two ints. It
     * hits the client search path, not the v3 search path of the eight-argument version.
     */
    @GET("/app/v1/client/project/search.json")
    HttpCall<BaseResultModel<ProjectListResult>> searchProject(@Query("page") int page,
                                                               @Query("page_size") int page_size);


    /**
     * Despite the name, this is a GET on the same client search path as the two-int searchProject,
     * narrowed by project_id. It reads the current project list result and changes nothing.
     */
    @GET("/app/v1/client/project/search.json")
    HttpCall<BaseResultModel<ProjectListResult>> updateProject(@Query("project_id") String project_id);


    /**
     * Typeahead variant of the v3 search with the same filters minus divide_id and project_id. The
     * payload is a bare list of SugProjectModel.
     */
    @GET("/app/v1/hi/v3/project/sug.json")
    HttpCall<BaseResultModel<List<SugProjectModel>>> searchProjectSug(@Query("user_id") String user_id,
                                                                      @Query("user_identity") String user_identity,
                                                                      @Query("page_size") int page_size,
                                                                      @Query("order") String order,
                                                                      @Query("desc") String desc,
                                                                      @Query("name") String name);

    /**
     * Removes a project identified by project_id and resource_code as form fields. The raw
     * BaseResultModel binds no payload type.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/remove.json")
    HttpCall<BaseResultModel> removeProject(@Field("project_id") String project_id, @Field("resource_code") String resource_code);


    /**
     * Renames a project. The new name goes with the same project_id and resource_code pair used by
     * removeProject.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/custom/rename.json")
    HttpCall<BaseResultModel<EmptyDataModel>> renameProject(@Field("project_id") String project_id,
                                                            @Field("resource_code") String resource_code, @Field("name") String name);

    /**
     * The Java parameter soc_model is sent as device_model. camera_models is an object, so its
     * query value is whatever Retrofit's string converter makes of it, by default its toString().
     * fov is a boxed Float, so a null leaves primary_camera_fov out of the query.
     */
    @GET("/app/v1/hi/v3/user/config.json")
    HttpCall<BaseResultModel<UserConfigModel>> config(@Query("device_model") String soc_model,
                                                      @Query("camera_models") CameraFovModels camera_models,
                                                      @Query("primary_camera_fov") Float fov);


    /**
     * Fetches the list of identities available to the current user, with no parameters.
     */
    @GET("/app/v1/hi/user/identity/search.json")
    HttpCall<BaseResultModel<IdentityListModel>> getIdentify();

    /**
     * The user id goes in a header, and team_type is a primitive int that is always sent. The
     * payload tells whether the phone guide should be shown.
     */
    @GET("/app/onboarding/config.json")
    HttpCall<BaseResultModel<ShouldShowPhoneGuideModel>> shouldShowPhoneGuide(@Header("X-Lansaren-UserID") String user_id, @Query("team_type") int team_type);

    /**
     * days is always sent. project_ids is one string, passed through unchanged, and it is dropped
     * when null.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/cache/detail.json")
    HttpCall<BaseResultModel<CacheDetailModel>> getCacheDetail(@Field("days") int days,
                                                               @Field("project_ids") String project_ids);

    /**
     * date_value and date_unit together express one period: for example 7 with a unit string gives
     * seven of that unit. date_value is an int and always sent, while a null date_unit is dropped.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/user/project/cache/list.json")
    HttpCall<BaseResultModel<ClearListModel>> getClearList(
            @Field("project_ids") String project_ids,
            @Field("date_value") int date_value,
            @Field("date_unit") String date_unit
    );

    /**
     * Account deletion is confirmed by the phone and the SMS message_code, where the Java
     * parameter code is sent as message_code.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/account/delete.json")
    HttpCall<BaseResultModel<SmsCodeModel>> deleteAccount(@Field("phone") String phone, @Field("message_code") String code);


    /**
     * Changes the account phone: the Java code parameter is again sent as message_code, next to
     * new_phone. It returns SmsCodeModel like deleteAccount.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/user/account/modify.json")
    HttpCall<BaseResultModel<SmsCodeModel>> modify(@Field("new_phone") String new_phone, @Field("message_code") String code);

    /**
     * The path has no leading slash. resource_ids is a JSONArray, so the form field carries its
     * string form, which by default is its toString() JSON text.
     */
    @FormUrlEncoded
    @POST("app/v1/project/closeup/pictures.json")
    HttpCall<BaseResultModel<CloseupPullModel>> fetchCloseup(@Field("project_id") String project_id, @Field("resource_ids") JSONArray resource_ids);

    // ---------------下载文件-----------
    @GET()
    HttpCall<ResponseBody> downloadFile(@Url String url);


    /**
     * The splash banner has its own v2 detail path, separate from the banner list. It takes the
     * same X-Lansaren-UserID header.
     */
    @GET("/app/banner/v2/detail.json")
    HttpCall<BaseResultModel<SplashBannerResult>> getSplashBanner(@Header("X-Lansaren-UserID") String realseeuserID);

    /**
     * The four int fields are always sent, while null String fields are left out of the form.
     * Several Java names differ from their field keys: vrType is sent as vr_type, deviceType as
     * device_type, locateType as locate_type.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/project/create.json")
    HttpCall<BaseResultModel<ProjectCreateModel>> create(@Field("name") String name,
                                                         @Field("remark") String remark,
                                                         @Field("vr_type") String vrType,
                                                         @Field("device_type") int deviceType,
                                                         @Field("locate_type") int locateType,
                                                         @Field("offline_id") String offline_id,
                                                         @Field("shoot_type") String shoot_type,
                                                         @Field("feed_switch") int feed_switch,
                                                         @Field("is_shoot_16k") int is_shoot_16k,
                                                         @Field("vr_gps") String vr_gps);

    /**
     * A relative path under the base URL. The payload is doubly wrapped, with a BaseGatewayModel
     * inside the BaseResultModel, so callers unwrap twice to reach PollingAlignResourceModel for
     * the given runid.
     */
    @GET("app/vrcarryout/cyclops/pano/depth/detail.json")
    HttpCall<BaseResultModel<BaseGatewayModel<PollingAlignResourceModel>>> pollingAlignResource(@Header("X-Lansaren-UserID") String user_id,
                                                                                                @Query("runid") String runid);

    /**
     * 弹窗banner数据获取
     *
     * @return
     */
    @GET("/app/banner/popup")
    HttpCall<BaseResultModel<PictureMessageModel>> popUpPictureMessage();


    /**
     * The Java names differ from the keys: id is sent as project_id and projectDescription as
     * remark. A null argument omits its field, so callers can send only the fields they set. The
     * payload type is Object, so no model is bound.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/modify.json")
    HttpCall<BaseResultModel<Object>> modifyProject(@Field("project_id") String id,
                                                    @Field("name") String name,
                                                    @Field("title_picture_url") String title_picture_url,
                                                    @Field("remark") String projectDescription,
                                                    @Field("entity_code") String entity_code,
                                                    @Field("entity_name") String entity_name,
                                                    @Field("entity_extend") String entity_extend);

    /**
     * 根据项目id查询单个项目
     *
     * @param project_id    项目ID  根据项目id匹配维度项目ID （用户分享链接时，接口传入维度项目id）  根据项目id匹配维度项目ID （用户分享链接时，接口传入维度项目id）
     * @param resource_code 设备编码 资源编码 与 project_id 必须填一个
     * @return
     */
    @GET("/app/project/v1/item.json")
    HttpCall<BaseResultModel<ProjectModel>> refreshProjectItem(@Query("project_id") String project_id,
                                                               @Query("resource_code") String resource_code);

    /**
     * 提交 vrdata 校验文件
     *
     * @param file_type
     * @param project_id
     * @param db_version
     * @param derived_id
     * @param total_size
     * @param path
     * @param checksum_type
     * @param checksum
     * @param content_checksum
     * @return
     */
    @FormUrlEncoded
    @POST("/app/vrdata/v1/validate/file")
    HttpCall<BaseResultModel<ValidateFileResponseModel>> validateFile(@Field("file_type") String file_type,
                                                                      @Field("project_id") String project_id,
                                                                      @Field("db_version") String db_version,
                                                                      @Field("derived_id") String derived_id,
                                                                      @Field("upload_start_time") long upload_start_time,
                                                                      @Field("upload_end_time") long upload_end_time,
                                                                      @Field("total_size") long total_size,
                                                                      @Field("path") String path,
                                                                      @Field("checksum_type") String checksum_type,
                                                                      @Field("checksum") String checksum,
                                                                      @Field("content_checksum") JSONObject content_checksum
    );


    /**
     * type is always sent, and serial_number identifies the device whose per-user configuration
     * comes back.
     */
    @GET("/app/v1/hi/v3/user/device/config.json")
    HttpCall<BaseResultModel<UserDeviceConfigResponseModel>> userDeviceConfig(@Query("type") int type,
                                                                              @Query("serial_number") String serial_number);

    /**
     * 生成VR校验
     *
     * @param project_id 项目ID
     * @return
     */
    @FormUrlEncoded
    @POST("app/project/v1/generate/vr/verify.json")
    HttpCall<BaseResultModel<VerifyGenerateModel>> verifyGenerate(@Field("project_id") String project_id);

    /**
     * 获取使用区域列表
     *
     * @return
     */
    @GET("region/locator")
    HttpCall<BaseResultModel<BusinessHostModel>> getBusinessHost(@Header("X-Lansaren-UserID") String userId);

    /**
     * A RequestBody passes through unconverted, keeping its own content type. The caller must
     * build the full report, and a null body makes Retrofit throw.
     */
    @POST("/app/poincare/scan/upload/progress/report.json")
    HttpCall<BaseResultModel<Object>> reportPoincareDeviceUploadProgress(@Body RequestBody body);
// ---------------POINCARE设备上传进度上报----------

    /**
     * 一次性传入多个参数
     */
    @POST("/app/v1/hi/work/task/submit.json")
    HttpCall<BaseResultModel<List<ProjectSubmitResponseModel>>> submitProject(@Body RequestBody body);

    /**
     * 单项目重新传入
     *
     * @param project_id  项目 ID
     * @param snake_array 参数列表
     * @return
     */
    @FormUrlEncoded
    @POST("/app/work/v1/task/resubmit.json")
    HttpCall<BaseResultModel<List<ProjectSubmitResponseModel>>> reSubmitProject(@Field("project_id") String project_id, @Field("super_params") JSONObject snake_array);

    /**
     * Requests the upload authorization for one scan_id. The PoincareScanUploadAuthModel returned
     * is the credential for that scan's upload.
     */
    @GET("/app/poincare/scan/upload/token.json")
    HttpCall<BaseResultModel<PoincareScanUploadAuthModel>> getPoincareUploadToken(@Query("scan_id") String scan_id);

    /**
     * An event-tracking post on a relative path. The caller builds the complete RequestBody, and
     * it is sent unchanged.
     */
    @POST("app/v1/event/tracking/create")
    HttpCall<BaseResultModel<Object>> tracking(@Body RequestBody body);

    /**
     * This overload takes two Strings, so two-argument calls bind here and not to the phone login.
     * It posts a login ticket and login_type to the token path and returns LoginUserModel instead
     * of UserModel.
     */
    @FormUrlEncoded
    @POST("/app/v1/login/token")
    HttpCall<BaseResultModel<LoginUserModel>> login(@Field("ticket") String ticket,
                                                    @Field("login_type") String login_type);

    /**
     * 获取专属定制活动（特定用户类型的VR活动）详情
     *
     * @param project_id    【不必填】 一级项目ID
     * @param resource_code
     * @return
     */
    @GET("/app/v1/hi/v3/project/detail.json")
    HttpCall<BaseResultModel<VRProjectInfoModel>> getVRProjectDetail(@Query("project_id") String project_id, @Query("resource_code") String resource_code);

    /**
     * 反馈项目下载超时
     */
    @GET("/app/v1/hi/project/download/collect/info.json")
    HttpCall<BaseResultModel<InfoDownloadModel>> projectDownloadInfo(@Query("project_id") String project_id);


    /**
     * 回传反馈项目下载时长
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/download/collect/verify.json")
    HttpCall<BaseResultModel<ProjectDownloadVerifyModel>> projectDownloadVerify(@Field("project_id") String project_id);


    /**
     * 获取银河的rom下载地址
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/download/rom.json")
    HttpCall<BaseResultModel<GaloisRomUrlModel>> getGaloisRomUrl(@Field("filename") String name, @Field("expire") int expire);


    /**
     * 获取点位信息请求数据
     */
    @GET("/app/v1/hi/project/download/collect/point.json")
    HttpCall<BaseResultModel<PointDownloadModel>> projectDownloadPoint(@Query("project_id") String project_id, @Query("subpath") String subpath);

    /**
     * Combines a header, two plain fields and a JSONObject meta that goes as its string form, by
     * default its toString() JSON text. The response is doubly wrapped in BaseGatewayModel, like
     * pollingAlignResource on the same relative cyclops path.
     */
    @FormUrlEncoded
    @POST("app/vrcarryout/cyclops/pano/depth/submit.json")
    HttpCall<BaseResultModel<BaseGatewayModel<SubMitPhoneOriginDataModel>>> submitPhoneOriginData(@Header("X-Lansaren-UserID") String header, @Field("project_id") String project_id, @Field("derived_id") String derived_id, @Field("meta") JSONObject meta);

    /**
     * Several projects are requested in one call through a single project_ids string. The payload
     * is a bare list with one entry per project returned.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/user/project/batch/detail.json")
    HttpCall<BaseResultModel<List<BatchDetailProjectModel>>> batchDetailProject(@Field("project_ids") String project_ids);

    /**
     * A relative path: it resolves under the base URL's path. The key and secret go as form fields
     * in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("auth/access_token")
    HttpCall<BaseResultModel<AccessTokenModel>> getAccessToken(@Field("app_key") String app_key,
                                                               @Field("app_secret") String app_secret);

    /**
     * Submits a depth request for a project and derived_id on behalf of user_id. The
     * DepthInfoModel payload carries the server's reply.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/depth/submit.json")
    HttpCall<BaseResultModel<DepthInfoModel>> getDepthInfoString(@Field("project_id") String project_id,
                                                                 @Field("derived_id") String derived_id,
                                                                 @Field("user_id") String user_id);

    /**
     * The indoor variant of the depth submit: same project_id and derived_id but no user_id field,
     * on its own indoor path.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/depth/indoor/submit.json")
    HttpCall<BaseResultModel<DepthInfoModel>> getDepthMobileInDoor(@Field("project_id") String project_id,
                                                                   @Field("derived_id") String derived_id);

    /**
     * point_ids is a JSONArray sent as one form field holding its string form. Progress for those
     * points comes back in PoincareProgressListModel.
     */
    @FormUrlEncoded
    @POST("/app/v1/point/progress.json")
    HttpCall<BaseResultModel<PoincareProgressListModel>> getPoincareProgress(@Field("point_ids") JSONArray point_ids);

    /**
     * The finish estimate is requested for all ids in the project_ids string at once. The answer
     * is a list of ProjectFinishTimeModel.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/estimatefinish.json")
    HttpCall<BaseResultModel<List<ProjectFinishTimeModel>>> getProjectFinishTime(@Field("project_ids") String project_ids);

    /**
     * Same request shape as getProjectFinishTime, but returns queue times as a list of
     * ProjectQueueTimeModel.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/project/queuetime.json")
    HttpCall<BaseResultModel<List<ProjectQueueTimeModel>>> getQueueTime(@Field("project_ids") String project_ids);

    /**
     * page and page_size are boxed Integers, so passing null drops them from the query, unlike the
     * primitive paging in other calls. order_by and sort_type control ordering.
     */
    @GET("/app/v1/hi/v3/user/project/order/sug.json")
    HttpCall<BaseResultModel<OrderSugList>> orderBindSug(@Query("name") String name,
                                                         @Query("page") Integer page,
                                                         @Query("page_size") Integer page_size,
                                                         @Query("order_by") String order_by,
                                                         @Query("sort_type") String sort_type);

    /**
     * Records the agreement update for the user_id form field. It returns an empty data model.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/user/agreement/update.json")
    HttpCall<BaseResultModel<EmptyDataModel>> updateAgreement(@Field("user_id") String user_id);

    /**
     * Asks the server to check whether the project may be edited. The VerifyModifyModel payload
     * holds the verdict.
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/v3/project/edit/verify.json")
    HttpCall<BaseResultModel<VerifyModifyModel>> verifyModify(@Field("project_id") String project_id);

    /**
     * Polls the align result of a run. The data stays null until the result is ready.
     */
    @GET("app/vrcarryout/cyclops/align/resource.json")
    HttpCall<BaseResultModel<JsonObject>> getAlignResource(@Query("runid") String runid);

    /**
     * The upload plan (submit params and uploaded file list) goes as a JSON body, like
     * submitProject.
     */
    @POST("/app/v1/hi/work/task/plan/submit.json")
    HttpCall<BaseResultModel<Object>> submitPlan(@Body RequestBody body);

    /**
     * Reports that all files of a project were uploaded, with status "success".
     */
    @FormUrlEncoded
    @POST("/app/v1/hi/work/task/upload/status.json")
    HttpCall<BaseResultModel<Object>> uploadStatusReport(@Field("project_id") String project_id,
                                                         @Field("db_version") String db_version,
                                                         @Field("status") String status);

    /**
     * Progress of the user's project that is being processed. The data is null when none is.
     */
    @GET("/app/v1/hi/project/process/progress.json")
    HttpCall<BaseResultModel<ProjectProcessProgress>> projectProcessProgress();

    /**
     * Logs in with a WeChat auth code; the request model goes as a JSON body.
     */
    @POST("/app/v1/login/wechat")
    HttpCall<BaseResultModel<WechatLoginResultModel>> wechatLogin(@Body WechatLoginRequestModel request);
}
