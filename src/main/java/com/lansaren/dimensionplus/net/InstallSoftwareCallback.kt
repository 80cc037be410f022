/*
 * Reports whether an install request succeeded, as an OkHttp callback. A network failure delivers
 * false. Otherwise the response body is read as text and parsed as a GaloisBaseResponse, and its
 * success flag is passed on. callback is lateinit, so it must be assigned before the call is
 * enqueued and completes.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.device.galois.model.GaloisBaseResponse
import com.lansaren.android.utils.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class InstallSoftwareCallback : Callback {
    lateinit var callback: (Boolean) -> Unit

    override fun onFailure(call: Call, e: IOException) {
        callback(false)
    }

    override fun onResponse(call: Call, response: Response) {
        val result = JsonUtil.fromJson(
            response.body()?.string(), GaloisBaseResponse::class.java
        )
        if (result.success) {
            callback(true)
        } else {
            callback(false)
        }
    }

}
