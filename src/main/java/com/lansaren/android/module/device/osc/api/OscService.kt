/*
 * Declares the Retrofit endpoints for a camera's /osc HTTP API. Most commands share POST
 * /osc/commands/execute and differ only in the typed parameters inside CommandExecuteInput and in
 * the output type the reply is decoded into. Results come back as LiveData or Deferred wrapping
 * ApiResponse, so call adapters for those return types must be registered on the Retrofit instance
 * that builds this interface.
 */
package com.lansaren.android.module.device.osc.api

import androidx.lifecycle.LiveData
import com.lansaren.android.module.device.osc.model.CheckForUpdatesInput
import com.lansaren.android.module.device.osc.model.CheckForUpdatesOutput
import com.lansaren.android.module.device.osc.model.CloseSessionParameters
import com.lansaren.android.module.device.osc.model.CommandExecuteInput
import com.lansaren.android.module.device.osc.model.CommandStatusInput
import com.lansaren.android.module.device.osc.model.CommonCommandOutput
import com.lansaren.android.module.device.osc.model.DeleteParameters
import com.lansaren.android.module.device.osc.model.GetOptionsOutput
import com.lansaren.android.module.device.osc.model.GetOptionsParameters
import com.lansaren.android.module.device.osc.model.Info
import com.lansaren.android.module.device.osc.model.ListFilesOutput
import com.lansaren.android.module.device.osc.model.ListFilesParameters
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.StartSessionOutput
import com.lansaren.android.module.device.osc.model.StartSessionParameters
import com.lansaren.android.module.device.osc.model.StateOutput
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters
import com.lansaren.android.module.device.osc.model.UploadOutput
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface OscService {
    @GET("/osc/info")
    fun info(): LiveData<ApiResponse<Info>>

    @POST("/osc/state")
    fun state(): LiveData<ApiResponse<StateOutput>>

    @POST("/osc/commands/execute")
    fun takePicture(@Body input: CommandExecuteInput<TakePictureParameters>): LiveData<ApiResponse<TakePictureOutput>>

    /**
     * Queries /osc/commands/status with a CommandStatusInput and decodes the reply as
     * TakePictureOutput, the same type takePicture returns.
     */
    @POST("/osc/commands/status")
    fun takePictureStatus(@Body input: CommandStatusInput): LiveData<ApiResponse<TakePictureOutput>>

    @POST("/osc/commands/execute")
    @Streaming
    fun getLivePreview(@Body input: CommandExecuteInput<Any>): LiveData<ApiResponse<ResponseBody>>

    @POST("/osc/commands/execute")
    fun startSession(@Body input: CommandExecuteInput<StartSessionParameters>): LiveData<ApiResponse<StartSessionOutput>>

    @POST("/osc/commands/execute")
    fun getOptions(@Body input: CommandExecuteInput<GetOptionsParameters>): LiveData<ApiResponse<GetOptionsOutput>>

    @POST("/osc/commands/execute")
    fun setOptions(@Body input: CommandExecuteInput<SetOptionsParameters>): LiveData<ApiResponse<CommonCommandOutput>>

    @POST("/osc/commands/execute")
    fun listFiles(@Body input: CommandExecuteInput<ListFilesParameters>): LiveData<ApiResponse<ListFilesOutput>>

    /**
     * Sends the same request as listFiles, but returns a Deferred whose result is taken with await
     * from a coroutine.
     */
    @POST("/osc/commands/execute")
    fun listFilesAsyc(@Body input: CommandExecuteInput<ListFilesParameters>): Deferred<ApiResponse<ListFilesOutput>>

    @POST("/osc/checkForUpdates")
    fun checkForUpdates(@Body input: CheckForUpdatesInput): LiveData<ApiResponse<CheckForUpdatesOutput>>

    @POST("/osc/commands/execute")
    fun closeSession(@Body input: CommandExecuteInput<CloseSessionParameters>): LiveData<ApiResponse<CommonCommandOutput>>

    @POST("/osc/commands/execute")
    fun delete(@Body input: CommandExecuteInput<DeleteParameters>): LiveData<ApiResponse<CommonCommandOutput>>

    @POST
    fun uploadVersion(
        @Url url: String,
        @Body requestBody: RequestBody
    ): LiveData<ApiResponse<UploadOutput>>
}
