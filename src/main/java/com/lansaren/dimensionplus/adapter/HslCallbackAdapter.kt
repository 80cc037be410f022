/*
 * Turns the HttpCallback outcome categories into two callbacks. onSuccess fires only when the body
 * has non-null data and code 0. Network IOExceptions go straight to onError with a fixed message.
 * Every other outcome, including a successful response with a bad payload, goes through
 * handleResponse, which builds a message and a wrapping Throwable before calling onError.
 */
package com.lansaren.dimensionplus.adapter

import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.calladapter.HttpCall
import com.lansaren.android.network.adapter.calladapter.HttpCallback
import com.lansaren.dimensionplus.net.NetworkHandler
import java.io.IOException
import retrofit2.Response

abstract class HslCallbackAdapter<D> : HttpCallback<BaseResultModel<D>> {


    /**
     * 最终回调方法
     */
    fun handleResponse(
        response: Response<BaseResultModel<D>>?,
        call: HttpCall<BaseResultModel<D>>?,
        throwable: Throwable?
    ) {
        // 错误码的情况下
        var throwable = throwable
        // When a throwable is passed in, the response is always null here, so rawMsg stays empty.
        var rawMsg = ""
        //处理具体错误
        if (throwable == null) {
            if (response != null) {
                // For example, a 404 with the message "Not Found" gives "404Not Found".
                rawMsg = "" + response.code() + response.message()
                //200错误走这里判断
                if (response.code() == 200) {
                    val baseResult = response.body()
                    if (baseResult != null) {
                        // For HTTP 200 the body's status text replaces the code-and-message text;
                        // a null or empty status, or a null body, gives "".
                        rawMsg = if(baseResult.status.isNullOrEmpty()) "" else baseResult.status.toString()
                    } else {
                        rawMsg = ""
                    }
                }
            } else if (call != null) {
                // With no response, the call's string form becomes the message.
                rawMsg = "" + call
            }
            throwable = Throwable(rawMsg)
        }
        var result = response?.body()
        if (result != null) {
            // These two body codes override rawMsg with the re-login prompt.
            if (result.code == 90002 || result.code == 90011) {
                rawMsg = "请重新登录"
            }
        }
        // The message is blanked whenever checkResult accepts the body. The original throwable, or
        // the one built from rawMsg, is wrapped as the cause.
        onError(
            if (NetworkHandler.instance.checkResult<Any>(result)) "" else rawMsg,
            Throwable(throwable)
        )
    }

    abstract fun onSuccess(data: D?)
    abstract fun onError(message: String, throwable: Throwable?)

    override fun unauthenticated(response: Response<BaseResultModel<D>>?, call: HttpCall<BaseResultModel<D>>?) {
        handleResponse(response, call, null)
    }

    override fun clientError(response: Response<BaseResultModel<D>>?, call: HttpCall<BaseResultModel<D>>?) {
        handleResponse(response, call, null)
    }

    override fun networkError(e: IOException, call: HttpCall<BaseResultModel<D>>?) {
        onError("网络连接异常", e)
    }

    override fun serverError(response: Response<BaseResultModel<D>>?, call: HttpCall<BaseResultModel<D>>?) {
        handleResponse(response, call, null)

    }

    override fun unexpectedError(t: Throwable, call: HttpCall<BaseResultModel<D>>?) {
        handleResponse(null, call, t)
    }

    override fun success(response: Response<BaseResultModel<D>>?, call: HttpCall<BaseResultModel<D>>?) {
        //判断回来的body 是 否为空
        if (response?.body()?.data == null) {
            handleResponse(response, call, null)
            return
        }
        //请求成功回调
        response?.body()?.also {
            //success
            if (it.code == 0) {
                onSuccess(it.data)
            } else {
                handleResponse(response, call, null)
            }
        }
    }

    override fun redirect(response: Response<BaseResultModel<D>>?, call: HttpCall<BaseResultModel<D>>?) {
        handleResponse(response, call, null)
    }


}
