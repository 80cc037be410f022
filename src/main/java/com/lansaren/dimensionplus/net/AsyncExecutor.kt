/*
 * Runs an HttpCall and passes its outcome to a callback as DataRepository.RsData. A thrown
 * exception is turned into an RsError result. A non-null response is wrapped by
 * DataRepository.toRsData, logged as JSON and then delivered.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.log.RsLog
import com.lansaren.android.network.adapter.calladapter.HttpCall
import com.lansaren.android.utils.JsonUtil

class AsyncExecutor<out T>(
    private val call: HttpCall<T>,
    private val block: (DataRepository.RsData<out T>) -> Unit
) : () -> Unit {
    override fun invoke() {
        RsLog.logDefault("async------------start")
        val data = try {
            call.execute()
        } catch (e: Exception) {
            RsLog.logDefault("async------------error e = ${e.message}")
            val error = DataRepository.toRsError(e)
            block(
                DataRepository.RsData(
                    null,
                    error,
                    if (error == DataRepository.RsError.UNKNOWN_ERROR) e.message ?: "error" else error.message
                )
            )
            return
        }
        // If execute returns null, block is never called.
        if (data != null) {
            block(DataRepository.toRsData("", data).also {
                // The JSON logging has its own try block, so a serialization failure only writes a
                // log line and block still gets the data.
                try {
                    RsLog.logDefault("async------------result = ${JsonUtil.toJson(it)}")
                } catch (e: Exception) {
                    RsLog.logDefault("--${e.message}")
                }
            })
        }
    }
}
