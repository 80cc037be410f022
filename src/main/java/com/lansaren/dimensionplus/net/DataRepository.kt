package com.lansaren.dimensionplus.net

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParseException
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.RsException
import com.lansaren.android.network.HttpExecutors
import com.lansaren.android.network.adapter.calladapter.HttpCall
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Response
import java.io.IOException
import java.io.InterruptedIOException

/**
 * Runs backend calls and turns their outcome into [RsData]: the payload of a BaseResultModel with
 * code 0, or an [RsError] for a failed connection, a non-2xx status, an empty body or a business
 * code other than 0. Login-expired codes also log the user out.
 *
 * The same operations are reachable under several names, as the callers use them:
 * - callback, on an HTTP thread: request(call, block), execute, enqueue, observe, submit;
 * - suspending: execute(call), request(call), await, awaitResult;
 * - blocking: request(call, tag), fetchImmediate, requestRemoteDataNow, handleResponse, executeCall.
 */
object DataRepository {

    /**
     * Business codes that mean the login is no longer valid.
     */
    private val LOGIN_INVALID_CODES = setOf(90002, 90011)

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val gatewayApi = HostBound({ NetWorkAddressConfig.getActiveGatewayHost() }, ApiServiceInitializer)
    private val gatewayApiKt = HostBound({ NetWorkAddressConfig.getActiveGatewayHost() }, ApiServiceKtInitializer)

    @get:JvmName("instance")
    val instance: DataRepository
        get() = this

    fun getInstance(): DataRepository = this

    /**
     * ApiService on the gateway host, rebuilt when the host changes.
     */
    val api: ApiService
        get() = gatewayApi.get()

    fun api(): ApiService = api

    fun service(): ApiService = api

    @get:JvmName("apiServiceValue")
    val apiService: ApiService
        get() = api

    fun apiService(): ApiService = api

    val apiServiceKt: ApiServiceKt
        get() = gatewayApiKt.get()

    fun getApiService(): ApiServiceKt = apiServiceKt

    fun apiServiceNew(): ApiServiceKt = apiServiceKt

    /**
     * A new ApiService on the current gateway host.
     */
    fun createApiService(): ApiService = ApiServiceInitializer()

    /**
     * A new ApiService on the current client host.
     */
    fun createNewApiService(): ApiService = ApiServiceNewInitializer()

    /**
     * Builds the services ahead of their first use.
     */
    fun prepare() {
        api
        apiServiceKt
    }

    // ---------------- callback ----------------

    /**
     * Sends the call on an HTTP thread and hands the result to [block] on that thread.
     */
    fun <D> request(call: HttpCall<BaseResultModel<D>>, block: (RsData<D>) -> Unit) {
        HttpExecutors.executorService.execute(AsyncExecutor(call) { block(parse("", it)) })
    }

    fun <D> execute(call: HttpCall<BaseResultModel<D>>, block: (RsData<D>) -> Unit) = request(call, block)

    fun <D> enqueue(call: HttpCall<BaseResultModel<D>>, block: (RsData<D>) -> Unit) = request(call, block)

    fun <D> observe(call: HttpCall<BaseResultModel<D>>, block: (RsData<D>) -> Unit) = request(call, block)

    fun <D> submit(call: HttpCall<BaseResultModel<D>>, block: (RsData<D>) -> Unit) = request(call, block)

    // ---------------- suspending ----------------

    /**
     * Sends the call on an HTTP thread and resumes with its result.
     */
    suspend fun <D> execute(call: HttpCall<BaseResultModel<D>>): RsData<D> {
        return suspendCancellableCoroutine { continuation ->
            request(call, AsyncResultHandler(continuation))
        }
    }

    suspend fun <D> request(call: HttpCall<BaseResultModel<D>>): RsData<D> = execute(call)

    suspend fun <D> await(call: HttpCall<BaseResultModel<D>>): RsData<D> = execute(call)

    suspend fun <D> awaitResult(call: HttpCall<BaseResultModel<D>>): RsData<D> = execute(call)

    // ---------------- blocking ----------------

    /**
     * Sends the call on the calling thread. [tag] names the request in the log.
     */
    fun <D> handleResponse(call: HttpCall<BaseResultModel<D>>, tag: String): RsData<D> {
        RsLog.logDefault("$tag sync------------start")
        val raw = try {
            toRsData(tag, call.execute())
        } catch (e: Exception) {
            RsLog.logDefault("$tag sync------------error e = ${e.message}")
            toErrorData(e)
        }
        return parse(tag, raw)
    }

    fun <D> request(call: HttpCall<BaseResultModel<D>>, tag: String): RsData<D> = handleResponse(call, tag)

    fun <D> fetchImmediate(call: HttpCall<BaseResultModel<D>>, tag: String = ""): RsData<D> = handleResponse(call, tag)

    fun <D> requestRemoteDataNow(call: HttpCall<BaseResultModel<D>>, tag: String): RsData<D> = handleResponse(call, tag)

    fun <D> executeCall(call: HttpCall<BaseResultModel<D>>, tag: String): CallResult<D> {
        val data = handleResponse(call, tag)
        return CallResult(data.data, data.error, data.message)
    }

    // ---------------- conversion ----------------

    /**
     * The HTTP-level result of a response: its body for a 2xx status with a body, else an error.
     */
    fun <T> toRsData(tag: String, response: Response<T>): RsData<T> {
        RsLog.logDefault("$tag ------------networkCode = ${response.code()} message = ${response.message()}")
        if (!response.isSuccessful) {
            val errorBody = try {
                response.errorBody()?.string()
            } catch (e: IOException) {
                null
            }
            RsLog.logDefault("$tag ------------errorBody = $errorBody")
            val error = RsError(response.code(), "HTTP ${response.code()} ${response.message()}")
            return RsData(null, error, error.message, RsException(error.code, error.message))
        }
        val body = response.body()
            ?: return RsData(null, RsError.BODY_NULL, RsError.BODY_NULL.message,
                RsException(RsError.BODY_NULL.code, RsError.BODY_NULL.message))
        return RsData(body, null, "")
    }

    fun toRsError(e: Throwable): RsError {
        return when (e) {
            is InterruptedIOException -> RsError.TIMEOUT_ERROR
            is IOException -> RsError.NETWORK_ERROR
            is JsonParseException -> RsError.PARSE_ERROR
            else -> RsError.UNKNOWN_ERROR
        }
    }

    private fun <T> toErrorData(e: Throwable): RsData<T> {
        val error = toRsError(e)
        val message = if (error == RsError.UNKNOWN_ERROR) e.message ?: "error" else error.message
        return RsData(null, error, message, e)
    }

    /**
     * The business-level result of an HTTP result: the payload for code 0, else the server's code
     * and status as the error.
     */
    private fun <D> parse(tag: String, raw: RsData<BaseResultModel<D>>): RsData<D> {
        if (raw.error != null) {
            return RsData(null, raw.error, raw.message, raw.exception ?: RsException(raw.error.code, raw.message))
        }
        val body = raw.data
        if (body.code == 0) {
            return RsData(body.data, null, body.status ?: "")
        }
        RsLog.logDefault("$tag ------------code = ${body.code} status = ${body.status} business_code = ${body.businessCode}")
        if (body.code in LOGIN_INVALID_CODES) {
            mainHandler.post { ParseRsDataLogout() }
        }
        val message = body.status ?: ""
        val error = RsError(body.code, message)
        val prompt = body.errorData?.text?.takeIf { it.isNotEmpty() } ?: message
        return RsData(null, error, message, RsException(error.code, message), prompt)
    }

    /**
     * Result of a backend call. [data] is the payload (null when the call failed or the server
     * sent none), [error] is null on success, [message] is the server status or the error text,
     * [exception] is set exactly when [error] is, and [prompt] is the text to show the user for a
     * failure.
     */
    class RsData<out T>(
        data: T?,
        val error: RsError?,
        val message: String,
        val exception: Throwable? = null,
        val prompt: String = message
    ) {
        @Suppress("UNCHECKED_CAST")
        val data: T = data as T

        val result: T
            get() = data

        val msg: String
            get() = message

        val success: Boolean
            get() = error == null

        val errorMessage: String
            get() = if (error == null) "" else message

        override fun toString(): String {
            return "RsData(data=$data, error=$error, message=$message)"
        }
    }

    class RsError(val code: Int, val message: String) {

        override fun toString(): String {
            return "RsError(code=$code, message=$message)"
        }

        companion object {
            @JvmField
            val UNKNOWN_ERROR = RsError(-10000, "未知异常")

            @JvmField
            val NETWORK_ERROR = RsError(-10001, "网络连接异常")

            @JvmField
            val TIMEOUT_ERROR = RsError(-10002, "网络连接超时")

            @JvmField
            val BODY_NULL = RsError(-10003, "result null")

            @JvmField
            val PARSE_ERROR = RsError(-10004, "数据解析异常")
        }
    }

    /**
     * Result of [executeCall].
     */
    class CallResult<out T>(private val data: T?, val error: RsError?, private val message: String) {

        fun getData(): T? = data

        fun isSuccess(): Boolean = error == null

        fun errorMessage(): String = message

        override fun toString(): String {
            return "CallResult(data=$data, error=$error, message=$message)"
        }
    }

    /**
     * A service built for the host current at the last access; a host change builds a new one.
     */
    private class HostBound<S>(private val host: () -> String, private val create: () -> S) {
        @Volatile
        private var cached: Pair<String, S>? = null

        fun get(): S {
            val current = host()
            val cachedService = cached
            if (cachedService != null && cachedService.first == current) {
                return cachedService.second
            }
            val service = create()
            cached = current to service
            return service
        }
    }
}
