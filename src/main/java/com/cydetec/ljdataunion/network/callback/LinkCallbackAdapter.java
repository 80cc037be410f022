/*
 * Funnels every outcome of an HTTP call (success, adapted success, the HTTP error categories,
 * network failures and unexpected exceptions) into one onResponse(result, response, error) hook.
 * Each entry point maps its inputs onto that triple: failures pass a null result, and exceptions
 * pass only the throwable. handleCallCancel drops the dispatch when the call was cancelled.
 * onResponse records whether the result carried code 0, and isValidEntity reports that flag, so it
 * is meaningful only after a callback has fired.
 */
package com.cydetec.ljdataunion.network.callback;

import androidx.annotation.CallSuper;

import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallback;
import com.cydetec.ljdataunion.network.bean.BaseResultInfo;
import com.cydetec.ljdataunion.utils.LogUtil;

import java.io.IOException;

import retrofit2.Response;

public class LinkCallbackAdapter<T extends BaseResultInfo> implements HttpCallback<T> {

    private static final String APP_STORE_HEADER = "AppStore_Rating";
    private static final String TAG = LinkCallbackAdapter.class.getSimpleName();
    /**
     * 当前的响应是否为有效效果
     */
    private boolean mValidEntity;



    /**
     * @param e    异常，若正常，则为null
     */
    private void handleCallCancel(T result, Response<?> response, Throwable e, HttpCall call) {
        if (e != null) {
            LogUtil.e(TAG, "exception: " + e);
        }

        // A cancelled call still has its exception logged above but never reaches onResponse, so
        // subclasses see nothing for it.
        if (call != null && call.isCanceled()) {
            LogUtil.e("cancel api ","");
        } else {
            onResponse(result, response, e);
        }
    }


    /**
     * Subclasses override this to consume results. A null result, which every failure and
     * exception path passes, or a non-zero code leaves mValidEntity false. For example, code 0
     * sets it true, while code 1 logs the message and sets it false. An override that skips super
     * leaves the previous flag in place.
     */
    public void onResponse(T result, Response<?> response, Throwable e) {
        if (result != null && result.getCode() != 0) {
            LogUtil.e(result.getMsg());
        }
        mValidEntity = (result != null && result.getCode() == 0);
    }

    public boolean isValidEntity() {
        return mValidEntity;
    }

    /**
     * 成功回调
     *
     * @param response 响应数据内容
     */

    @Override
    public void success(Response<T> response, HttpCall<T> call) {
        // response.body() may be null, in which case onResponse gets a null result and the entity
        // is marked invalid.
        handleCallCancel(response.body(), response, null, call);
    }

    /**
     * 成功回调,Adapt适配
     *
     * @param result 响应数据实体
     */

    public void successAdapt(T result, HttpCall<T> call) {
        handleCallCancel(result, null, null, call);
    }

    /**
     * 失败回调
     *
     * @param response 响应数据
     */
    public void failure(Response<?> response, HttpCall call) {
        handleCallCancel(null, response, null, call);
    }

    /**
     * 发生异常时回调
     *
     * @param t 异常
     */
    public void exception(Throwable t, HttpCall call) {
        handleCallCancel(null, null, t, call);
    }

    /**
     * 客户端错误
     *
     * @param response 响应数据内容
     */

    @Override
    public void clientError(Response<T> response, HttpCall<T> call) {
        // Client errors, empty bodies, unauthenticated responses and server errors all collapse
        // into failure, so onResponse can tell them apart only through the raw response.
        failure(response, call);
    }

    /**
     * 无响应内容
     *
     * @param response 响应数据内容
     */

    @Override
    public void noContent(Response<T> response, HttpCall<T> call) {
        failure(response, call);
    }

    /**
     * 未认证
     *
     * @param response 响应数据内容
     */

    @Override
    public void unauthenticated(Response<T> response, HttpCall<T> call) {
        failure(response, call);
    }

    /**
     * 服务器错误
     *
     * @param response 响应数据内容
     */

    @Override
    public void serverError(Response<T> response, HttpCall<T> call) {
        failure(response, call);
    }

    /**
     * 网络异常
     *
     * @param error 异常描述
     */
    @CallSuper
    @Override
    public void networkError(IOException error, HttpCall call) {
        // Network and unexpected errors both go through exception, so the throwable reaches
        // onResponse with a null result and response.
        exception(error, call);
    }

    /**
     * 其他异常
     *
     * @param error 异常
     */
    @CallSuper
    @Override
    public void unexpectedError(Throwable error, HttpCall call) {
        exception(error, call);
    }
}
