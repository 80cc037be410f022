/*
 * Declares the Retrofit endpoints an app uses to talk to a Poincare device and one login service:
 * system calls (info, Wi-Fi, reboot, shutdown, package updates, index URL), scan calls (project
 * list and metadata, start/stop shooting, TF-card export/import, upload enqueue/pause/resume,
 * point-cloud PLY, anchor points), close-up camera exposure and thumbnails, and RTK status. Most
 * methods are suspend functions that return a PoincareBaseResponse wrapper. login instead returns
 * ApiResponse, and getFrameThumbnail returns a bare ByteBuffer. Paths that begin with "/" resolve
 * from the host root, while those without it are appended to the base URL's path. The two only
 * point to the same place when the base URL has no path of its own.
 */
package com.lansaren.android.device.poincare.utils

import com.lansaren.android.device.poincare.entity.AnchorItemModel
import com.lansaren.android.device.poincare.entity.ExposureItemModel
import com.lansaren.android.device.poincare.entity.PoincareBaseResponse
import com.lansaren.android.device.poincare.entity.PoincarePreviewModel
import com.lansaren.android.device.poincare.entity.PoincareProjectMetaModel
import com.lansaren.android.device.poincare.entity.PoincareProjectModel
import com.lansaren.android.device.poincare.entity.PoincareRTKStatusModel
import com.lansaren.android.device.poincare.entity.PoincareScansInfoModel
import com.lansaren.android.device.poincare.entity.PoincareStopShootModel
import com.lansaren.android.device.poincare.entity.PoincareUpdateStatusModel
import com.lansaren.android.device.poincare.entity.PoincareWifiInfoModel
import com.lansaren.android.model.UserInfo
import com.lansaren.android.network.adapter.calladapter.HttpCall
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.nio.ByteBuffer
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Unlike the suspend endpoints, this call yields an unparsed OkHttp ResponseBody wrapped in
     * HttpCall. Decoding the bytes and closing the body is left to whoever consumes it.
     */
    @GET("api/system/info")
    fun getPoincareInfo(): HttpCall<ResponseBody>

    /**
     * Returns the raw ResponseBody of api/system/ui through HttpCall, like getPoincareInfo, so the
     * caller parses the content itself.
     */
    @GET("api/system/ui")
    fun getPoincareStatus(): HttpCall<ResponseBody>

    /**
     * 获取设备wifi信息
     */
    @GET("api/system/wifi/info")
    suspend fun getWifiInfo(): PoincareBaseResponse<PoincareWifiInfoModel>

    /**
     * 设置wifi连接
     */
    @GET("api/system/wifi/connect_ap")
    suspend fun setStationParam(
        @Query("ssid") ssid: String,
        @Query("passphrase") passphrase: String
    ): PoincareBaseResponse<Any>

    /**
     * 提交wifi连接
     */
    @POST("api/system/wifi/post_ap")
    suspend fun postStationParam(
        @Body param: Map<String, String>
    ): PoincareBaseResponse<Any>

    /**
     * 获取项目列表信息
     */
    @GET("app/api/scans/ls")
    suspend fun getPoincareProjectList(
        @Query("with_meta") withMeta: Boolean
    ): PoincareBaseResponse<List<PoincareProjectModel>>

    /**
     * 获取项目数据
     */
    @GET("app/api/scans/download_meta")
    suspend fun getPoincareProjectData(
        @Query("scan_id") scanId: String,
        @Query("space") space: String
    ): PoincareBaseResponse<PoincareProjectModel>

    /**
     * 删除本地项目
     */
    @GET("app/api/scans/rm")
    suspend fun removePoincareProject(
        @Query("scan_id") scanId: String,
        @Query("space") space: String
    ): PoincareBaseResponse<Any>


    /**
     * 开始拍摄
     */
    @GET("app/api/scans/start")
    suspend fun startShoot(
        @Query("rate_full") rateFull: Double?,
        @Query("rate_incr") rateIncr: Double?,
        //拍摄ID
        @Query("scan_id") scanId: String?,
        //图片模式
        @Query("color_mode") colorMode: Int?,

        @Query("color_fps")  colorFps: Int? = null,
        //pano
        @Query("panorama_on") panoramaOn: Boolean,

        @Query("panorama_hdr") panoramaHdr: String,

        @Query("panorama_stitching") panoramaStitching: String,
        //电机转速
        @Query("motor_rpm") motorRpm: Int?,
        //是否开启rtk定位
        @Query("rtk_on") rtkOn: Boolean,

        //是否开启关键帧定距采样
        @Query("sample_key_frame_on") sampleKeyFrameOn: Boolean = false,
        //定距扫描时，相邻两关键帧之间最小距离
        @Query("sample_key_frame_distance") sampleKeyFrameDistance: Double? = null,
    ): PoincareBaseResponse<PoincarePreviewModel>


    /**
     * 停止拍摄
     */
    @GET("app/api/scans/stop")
    suspend fun stopShoot(
        @Query("scan_id") scanId: String
    ): PoincareBaseResponse<PoincareStopShootModel>

    /**
     * 获取扫描信息
     */
    @GET("app/api/scans/info")
    suspend fun getScansInfo(): PoincareBaseResponse<PoincareScansInfoModel>

    /**
     * 更新项目元数据
     */
    @FormUrlEncoded
    @POST("app/api/scans/upload_meta")
    suspend fun setPoincareProjectData(
        @Query("scan_id") scanId: String,
        @Field("MetaData") metaData: PoincareProjectMetaModel
    ): PoincareBaseResponse<Any>

    /**
     * 更新项目POI信息
     */
    @POST("app/api/scans/upload_meta")
    @JvmSuppressWildcards
    suspend fun updatePoincareProjectData(
        @Query("scan_id") scanId: String,
        @Body body: Map<String, Map<String, Any?>?>
    ): PoincareBaseResponse<Any>

    /**
     * 重启设备
     */
    @GET("api/system/reboot")
    suspend fun rebootPoincare(): PoincareBaseResponse<Any>

    /**
     * 关闭设备
     */
    @GET("api/system/shutdown")
    suspend fun shutdownPoincare(): PoincareBaseResponse<Any>

    /**
     * 导出项目到TF卡
     */
    @GET("app/api/scans/export")
    suspend fun exportProjectToTF(
        @Query("scan_id") scanId: String
    ): PoincareBaseResponse<Any>

    /**
     * 从TF卡导入项目
     */
    @GET("app/api/scans/import")
    suspend fun importProjectFromTF(
        @Query("scan_id") scanId: String
    ): PoincareBaseResponse<Any>


    /**
     * SDK用户登录
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): ApiResponse<UserInfo>

    /**
     * 拍摄全景图
     */
    @GET("app/api/scans/panorama_shoot")
    suspend fun takePanoPhoto(): PoincareBaseResponse<Any>

    /**
     * 暂停上传
     */
    @GET("app/api/scans/upload_pause")
    suspend fun pauseUploadProject(
        @Query("scan_id") scanId: String
    ): PoincareBaseResponse<Any>


    /**
     * 开始上传
     */
    @FormUrlEncoded
    @POST("app/api/scans/upload_enqueue")
    suspend fun startUploadProject(
        @Field("ScanID") scanId: String,
        @Field("Certificate") certificate: String,
        @Field("UserToken") userToken: String,
        @Field("CosURL") cosUrl: String,
        @Field("TaskURL") taskUrl: String,
        @Field("DefaultDBVersion") defaultDbVersion: String
    ): PoincareBaseResponse<Any>

    /**
     * 开始上传，上层传参，不去管解析
     */
    @POST("app/api/scans/upload_enqueue")
    suspend fun uploadProject(
        @Body body: Map<String, String>
    ): PoincareBaseResponse<Any>

    /**
     * 开始上传，上层传字节流，不去管解析
     */
    @POST("app/api/scans/upload_enqueue")
    suspend fun uploadProject(
        @Body body: ByteArray
    ): PoincareBaseResponse<Any>

    /**
     * 继续上传
     */
    @FormUrlEncoded
    @POST("app/api/scans/upload_resume")
    suspend fun resumeUploadProject(
        @Field("scan_id") scanId: String,
        @Field("upload_now") uploadNow: Boolean,
        @Field("secretId") secretId: String,
        @Field("secretKey") secretKey: String,
        @Field("region") region: String,
        @Field("bucket_name") bucketName: String,
        @Field("object_path") objectPath: String,
        @Field("token") token: String,
        @Field("token_eol") tokenEol: String,
        @Field("appid") appid: String
    ): PoincareBaseResponse<Any>

    /**
     * 继续上传，直接传入参数
     */
    @POST("app/api/scans/upload_resume")
    suspend fun resumeUploadProject(
        @Body body: Map<String, String>
    ): PoincareBaseResponse<Any>


    /**
     * 获取轨迹ply
     */
    @Deprecated(message = "设备未更新最新接口，暂时直接调用", replaceWith = ReplaceWith("getFullPly"))
    @GET("app/api/scans/get_recent_ply")
    suspend fun getRecentPly(
        @Query("scan_id") scanId: String
    ): PoincareBaseResponse<String>

    /**
     * 获取轨迹ply
     * begin ：开始时间戳，用于裁减ply
     * end；结束时间戳，用于裁减ply
     */
    @GET("app/api/scans/get_full_pc")
    suspend fun getFullPly(
        @Query("scan_id") scanId: String,
        @Query("begin") begin: String?,
        @Query("end") end: String?,
    ): PoincareBaseResponse<String>


    /**
     * 检查网络链接
     */
    @GET("/api/system/wifi/check_internet")
    suspend fun checkInternet(
    ): PoincareBaseResponse<Any>

    /**
     * 获取升级状态
     */
    @GET("/api/system/rpkg/auto_update/status")
    suspend fun getUpdateStatus(
    ): PoincareBaseResponse<PoincareUpdateStatusModel>

    /**
     * 确认升级
     */
    @GET("/api/system/rpkg/auto_update/confirm")
    suspend fun confirmUpdate(
        @Query("Version") version: String,
    ): PoincareBaseResponse<Any>

    /**
     * 确认升级log
     */
    @GET("/api/system/rpkg/auto_update/log_ack")
    suspend fun logAck(
        @Query("Version") version: String,
    ): PoincareBaseResponse<Any>


    /**
     * 控制点
     */
    @GET("app/api/scans/add_anchor_point")
    suspend fun addCtrlPoint(
        @Query("scan_id") scanId: String,
        @Query("anchor_id") anchorId: String,
    ): PoincareBaseResponse<AnchorItemModel>


    /**
     * 获取特写曝光
     */
    @POST("/app/api/rgb_record/get_exposure")
    suspend fun getExposure(
        @Body body: List<cameraNameModel>
    ): PoincareBaseResponse<Array<ExposureItemModel>>

    /**
     * 设置特写曝光
     */
    @POST("/app/api/rgb_record/set_exposure")
    suspend fun setExposure(
        @Body body: List<cameraSetModel>
    ): PoincareBaseResponse<Any>

    /**
     * 获取特写有效帧
     */
    @POST("/app/api/rgb_record/get_valid_exp")
    suspend fun getValidExp(
        @Body body: List<cameraNameModel>
    ): PoincareBaseResponse<Any>

    /**
     * 获取特写缩略图
     */
    @GET("/app/api/rgb_record/get_frame_thumbnail")
    suspend fun getFrameThumbnail(
        @Query("camera_name") body: String
    ): ByteBuffer

    /**
     * 获取地址
     */
    @GET("/api/system/rpkg/index_url/get")
    suspend fun getIndexUrl(
    ): PoincareBaseResponse<String>

    /***
     * 设置地址
     */
    @POST("/api/system/rpkg/index_url/set")
    suspend fun setIndexUrl(
        @Body body: RequestBody
    ): PoincareBaseResponse<Any>

    /**
     * 获取rtk状态
     */
    @GET("/app/api/rtk/status")
    suspend fun rtkstatus(
    ): PoincareBaseResponse<PoincareRTKStatusModel>

}
