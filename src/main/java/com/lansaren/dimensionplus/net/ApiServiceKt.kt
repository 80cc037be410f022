/*
 * Declares Retrofit endpoints for reverse geocoding, app version details, share details, project
 * validation, project download info and derived image lists. Retrofit turns each method into a
 * request. Methods returning HttpCall hand back a call object for the caller to run. Methods
 * returning Deferred need a call adapter that produces Deferred, such as
 * CoroutineCallAdapterFactory. Parameters become query strings or form fields named by their
 * annotations.
 */
package com.lansaren.dimensionplus.net

import androidx.annotation.Keep
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.DownloadProjectInfoModel
import com.lansaren.android.model.LocationName
import com.lansaren.android.network.adapter.calladapter.HttpCall
import com.lansaren.dimensionplus.model.AppVersionDetailModel
import com.lansaren.dimensionplus.model.ProjectDerivedListModel
import com.lansaren.dimensionplus.model.ValidateModel
import com.lansaren.dimensionplus.share.ShareDetailModel
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@Keep
interface ApiServiceKt {

    /**
     * 逆地理信息
     */
    @GET(value = "/app/v1/hi/common/location/search.json")
    fun gps2postion2(
        @Query("latitude")
        lat: Double,
        @Query("longitude")
        lng: Double,
        @Query("coordtype")
        type: String
    ): HttpCall<BaseResultModel<LocationName>>

    /**
     * Same endpoint and query as gps2postion2, but it returns a Deferred that a coroutine can
     * await instead of an HttpCall.
     */
    @GET(value = "/app/v1/hi/common/location/search.json")
    fun gps2postion(
        @Query("latitude")
        lat: Double,
        @Query("longitude")
        lng: Double,
        @Query("coordtype")
        type: String
    ): Deferred<BaseResultModel<LocationName>>

    /**
     * Takes no parameters, so the request is a bare GET to this path.
     */
    @GET(value = "/app/v1/hi/client/package/version/detail.json")
    fun versionDetail(): Deferred<BaseResultModel<AppVersionDetailModel>>

    /**
     * Retrofit turns isFavorite into the text "true" or "false" in the query string.
     */
    @GET(value = "/app/v1/hi/work/share/detail.json")
    fun shareDetail(
        @Query("url")
        url: String,
        @Query("req_from")
        reqFrom: String,
        @Query("resource_code")
        resourceCode: String,
        @Query("is_favorite")
        isFavorite: Boolean
    ): Deferred<BaseResultModel<ShareDetailModel>>

    @FormUrlEncoded
    @POST("/app/v1/hi/v3/project/entity/validate.json")
    fun getValidateInfo(
        @Field("project_id")
        projectId: String,
        @Field("bind_code")
        bindCode: String
    ): HttpCall<BaseResultModel<ValidateModel>>

    /**
     * This POST sends its values as URL query parameters and has no body. Retrofit leaves out a
     * query parameter whose value is null, so a null uid sends no user_id.
     */
    @POST(value = "/app/v1/hi/project/download/info.json")
    fun downloadProjectInfoModel(
        @Query("project_id")
        projectId: String,
        @Query("user_id")
        uid: String?
    ): HttpCall<BaseResultModel<DownloadProjectInfoModel>>

    /**
     * Ids of the derived images the server has finished processing for a project.
     */
    @GET(value = "/app/v1/hi/project/derived/list.json")
    fun getProjectDerivedList(
        @Query("project_id")
        projectId: String
    ): HttpCall<BaseResultModel<ProjectDerivedListModel>>
}
