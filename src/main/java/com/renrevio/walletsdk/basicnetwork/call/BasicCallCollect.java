/*
 * Runs one BasicRequestCollect over OkHttp, with the same single-use rule, timeout retry and
 * callback posting as the BasicCall flow. enqueue posts onStartUp, sends the request, and maps the
 * outcome to onSuccess or onError plus onCompleted, each posted through ThreadUtil.runOnMain with
 * the action object. execute blocks and returns the converted Response directly. parseResponse
 * converts bodies for both paths through the request's converter.
 */
package com.renrevio.walletsdk.basicnetwork.call;

import com.renrevio.walletsdk.basicnetwork.exception.BasicException;
import com.renrevio.walletsdk.basicnetwork.request.BasicRequest;
import com.renrevio.walletsdk.basicnetwork.request.BasicRequestCollect;
import com.renrevio.walletsdk.basicnetwork.response.BKJFBasicNetWorkCallback;
import com.renrevio.walletsdk.basicnetwork.response.Response;
import com.renrevio.walletsdk.basicnetwork.utils.ThreadUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Callback;

public class BasicCallCollect<T> implements Call<T> {



    private BasicRequestCollect basicRequest;
    private okhttp3.Call rawCall;
    /**
     * Written by cancel and read by both start methods; volatile so a write made on another
     * thread is visible.
     */
    private volatile boolean canceled;
    /**
     * Guarded by synchronized(this) in both start methods and never reset, so an instance runs at
     * most once and a second start throws IllegalStateException.
     */
    private boolean executed;
    /**
     * Returned as-is in every callback's action argument.
     */
    private Object action;
    private BKJFBasicNetWorkCallback<T> mCallback;

    /**
     * Counts timeout resends against basicRequest.getRetryCount().
     */
    private int retryCount;

    public BasicCallCollect(BasicRequestCollect request, Object action) {
        this.basicRequest = request;
        this.action = action;
    }

    /**
     * 根据 {@link okhttp3.Response} 转化的数据类
     *
     * @param response http返回的数据
     * @return 转化成对应的泛型实体返回<br/>
     */
    @SuppressWarnings("unchecked")
    private Response<T> parseResponse(okhttp3.Response response) {
        AppMethodBeat.i(85763);
        // The unchecked cast trusts the converter to produce T. Exceptions thrown here are caught
        // and reported by enqueue but escape from execute.
        T body = (T) basicRequest.getConverter().convert(response);
        Response<T> cascadeNetResponse = Response.success(body, response);
        AppMethodBeat.o(85763);
        return cascadeNetResponse;
    }

    /**
     * 请求失败
     */
    private void sendFailedResult(final int errorCode, final Exception e) {
        AppMethodBeat.i(85750);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(84840);
                // The BasicException's own code and data replace errorCode; for other exceptions
                // errorCode and null data are sent. onCompleted is posted before onError, the
                // reverse of the success order.
                if (mCallback != null) {
                    mCallback.onCompleted(action);
                    if (e instanceof BasicException) {
                        BasicException bxe = ((BasicException) e);
                        mCallback.onError(action, bxe.getCode(), e.getMessage(),bxe.getData());
                    } else {
                        mCallback.onError(action, errorCode, e.getMessage(),null);
                    }
                }
                AppMethodBeat.o(84840);
            }
        });
        AppMethodBeat.o(85750);
    }

    /**
     * 请求开始
     */
    private void sendStartUp() {
        AppMethodBeat.i(85740);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(83814);
                if (mCallback != null) {
                    mCallback.onStartUp(action);
                }
                AppMethodBeat.o(83814);
            }
        });
        AppMethodBeat.o(85740);
    }

    /**
     * 请求结果
     */
    private void sendSuccessResult(final T data) {
        AppMethodBeat.i(85754);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(85267);
                if (mCallback != null) {
                    mCallback.onSuccess(data, action);
                    mCallback.onCompleted(action);
                }
                AppMethodBeat.o(85267);
            }
        });
        AppMethodBeat.o(85754);
    }

    @Override
    public void cancel() {
        AppMethodBeat.i(85845);
        // Until a start method builds rawCall, only this flag records the cancel, and both start
        // methods act on it.
        canceled = true;
        if (rawCall != null) {
            rawCall.cancel();
        }
        AppMethodBeat.o(85845);
    }

    @Override
    public Call<T> copy() {
        AppMethodBeat.i(85852);
        // Reuses the request and action with fresh execution state, so the copy can be started
        // even though this instance cannot.
        BasicCallCollect<T> call = new BasicCallCollect<>(basicRequest, action);
        AppMethodBeat.o(85852);
        return call;
    }

    @Override
    public Object clone() {
        AppMethodBeat.i(85856);
        Call<T> call = copy();
        AppMethodBeat.o(85856);
        return call;
    }

    @Override
    public void enqueue(BKJFBasicNetWorkCallback<T> callback) {
        AppMethodBeat.i(85839);
        synchronized (this) {
            if (executed) {
                IllegalStateException illegalStateException = new IllegalStateException("Already executed.");
                AppMethodBeat.o(85839);
                throw illegalStateException;
            }
            executed = true;
        }
        // Set before sendStartUp so the posted start-up runnable can reach it.
        this.mCallback = callback;
        sendStartUp();

        okhttp3.Request httpRequest = basicRequest.generateRequest();
        rawCall = basicRequest.generateCall(httpRequest);
        // Honors a cancel made before enqueue, so OkHttp reports the call as canceled.
        if (canceled) {
            rawCall.cancel();
        }
        rawCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                AppMethodBeat.i(82784);
                // Only a SocketTimeoutException is resent. With getRetryCount() of 1, the first
                // timeout raises retryCount to 1 and resends, and a second timeout fails 1 < 1 and
                // is reported. Each resend reuses the original OkHttp request and this same
                // callback.
                if (e instanceof SocketTimeoutException && retryCount < basicRequest.getRetryCount()) {
                    retryCount++;
                    okhttp3.Call retryCall = basicRequest.generateCall(call.request());
                    rawCall = retryCall;
                    if (canceled) {
                        retryCall.cancel();
                    }
                    retryCall.enqueue(this);
                } else {
                    // If the call was canceled, nothing is posted, not even onCompleted.
                    if (!call.isCanceled()) {
                        sendFailedResult(-1, e);
                    }
                }
                AppMethodBeat.o(82784);

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                AppMethodBeat.i(82810);

                int code = response.code();
                // 404 or any code of 500 or more is reported as a BasicException with code -1 and
                // a message ending in the status, such as ":502".
                if (code == 404 || code >= 500) {
                    response.close();
                    BasicException basicException = BasicException.newIntance(-1, "服务请求失败，请稍后再试:" + code);
                    sendFailedResult(-1, basicException);
                    AppMethodBeat.o(82810);
                    return;
                }

                // Codes below 500 other than 200 and 404, such as 302, are rejected here with the
                // same message.
                if (code != 200 && code < 20000) {
                    response.close();
                    BasicException basicException = BasicException.newIntance(-1, "服务请求失败，请稍后再试:" + code);
                    sendFailedResult(-1, basicException);
                    AppMethodBeat.o(82810);
                    return;
                }

                try {
                    Response<T> cascadeNetResponse = parseResponse(response);
                    T data = cascadeNetResponse.body();
                    sendSuccessResult(data);
                } catch (Exception e) {
                    // A converter exception is reported as onError with -1 and its message.
                    sendFailedResult(-1, e);
                }
                AppMethodBeat.o(82810);
            }
        });
        AppMethodBeat.o(85839);
    }

    @Override
    public Response<T> execute() {
        AppMethodBeat.i(85820);
        synchronized (this) {
            if (executed) {
                IllegalStateException illegalStateException = new IllegalStateException("Already executed.");
                AppMethodBeat.o(85820);
                throw illegalStateException;
            }
            executed = true;
        }

        if (rawCall == null) {
            okhttp3.Request httpRequest = basicRequest.generateRequest();
            rawCall = basicRequest.generateCall(httpRequest);
        }

        final okhttp3.Call okHttp = rawCall;

        // Honors a cancel made before execute, so OkHttp's execute throws instead of returning.
        if (canceled) {
            okHttp.cancel();
        }

        okhttp3.Response okHttpResponse;
        try {
            okHttpResponse = okHttp.execute();
        } catch (IOException e) {
            throw rethrow(e);
        }

        // No status check or retry on this path; any response is handed to the converter.
        Response<T> response = parseResponse(okHttpResponse);

        AppMethodBeat.o(85820);
        return response;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public BasicRequest request() {
        return null;
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // At the call site E becomes RuntimeException and the erased cast leaves the IOException
        // itself to propagate undeclared; the RuntimeException return type lets callers write
        // throw rethrow(e).
        throw (E) thrown;
    }
}
