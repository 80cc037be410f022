/*
 * Declares the Retrofit endpoints of the Galois device, served from the fixed address in url. They
 * cover creating, listing, reading, updating and deleting projects, recycle moves, adding and
 * removing scan ids, raw file download, log packing and project file upload. Most calls return an
 * HttpCall of GaloisBaseResponse, the shape that parseException in GaloisNet turns into an
 * RsException. getSession and downloadFile instead return a raw String and a ResponseBody.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.device.galois.model.GaloisBaseResponse
import com.lansaren.android.device.galois.model.PackLogResult
import com.lansaren.android.device.galois.model.ProjectDetailModel
import com.lansaren.android.device.galois.model.ProjectDetailScan
import com.lansaren.android.device.galois.model.UpdateProjectModel
import com.lansaren.android.network.adapter.calladapter.HttpCall
import java.util.ArrayList
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface GaloisService {

    companion object {
        /**
         * Base address for every relative path below. Because it ends at the host root, the
         * leading slash on createProject's path resolves to the same location as the paths without
         * one.
         */
        val url: String = "http://10.10.0.1/"
    }

    @POST("/app/api/project/C")
    fun createProject(
        @Query("project_id") project_id: String,
        @Query("timestamp") timestamp: String
    ): HttpCall<GaloisBaseResponse<String>>

    @GET("app/api/project/D")
    fun deleteProject(
        @Query("space") space: String,
        @Query("project_id") project_id: String
    ): HttpCall<GaloisBaseResponse<Any>>

    @POST("app/api/project/ls")
    fun getProjectList(
        @Query("space") space: String
    ): HttpCall<GaloisBaseResponse<ArrayList<String>>>

    @POST("api/session/new")
    fun getSession(): HttpCall<String>

    @POST("app/api/project/R")
    fun getProjectDetailInfo(
        @Query("space") space: String,
        @Query("project_id") project_id: String,
    ): HttpCall<GaloisBaseResponse<ProjectDetailModel>>

    /**
     * The explicit JSON content type is sent only with the UpdateProjectModel body. The other
     * endpoints pass their arguments as query parameters, or as bodies without this header.
     */
    @Headers("Content-Type: application/json")
    @POST("app/api/project/U")
    fun updateProjectDetailInfo(
        @Body model: UpdateProjectModel
    ): HttpCall<GaloisBaseResponse<String>>


    @POST("app/api/project/U_add_scan")
    fun addScanId(
        @Body scanInfo: ProjectDetailScan
    ): HttpCall<GaloisBaseResponse<String>>


    @POST("app/api/project/U_del_scan")
    fun deleteScanId(
        @Body scanInfo: ProjectDetailScan
    ): HttpCall<GaloisBaseResponse<String>>


    /**
     * The from, to and expire query parameters are fixed in the path, and Retrofit appends
     * project_id after them.
     */
    @GET("app/api/project/mv?from=projects&to=recycle&expire=2592000")
    fun moveToRecycle(
        @Query("project_id") project_id: String
    ): HttpCall<GaloisBaseResponse<Any>>

    @GET("app/api/project/mv?from=recycle&to=projects")
    fun moveToProjects(
        @Query("project_id") project_id: String
    ): HttpCall<GaloisBaseResponse<Any>>

    @GET
    fun downloadFile(@Url url: String): HttpCall<ResponseBody>

    @POST("api/system/log/rotate")
    fun packLog(): HttpCall<GaloisBaseResponse<PackLogResult>>

    /**
     * 保存文件
     * @param projectId 工程id
     * @param filename  文件名
     * @param md5       md5
     * @param body      文件的byte
     */
    @POST("app/api/project/file_save")
    fun saveProjectFile(
        @Query("project_id") projectId: String,
        @Query("filename") filename: String,
        @Query("md5") md5: String,
        @Body body: RequestBody
    ): HttpCall<GaloisBaseResponse<Any>>

}
