/*
 * Runs one BasicRequest over OkHttp, either asynchronously through enqueue or blocking through
 * execute, and each instance may start only once. enqueue posts onStartUp, builds the OkHttp call
 * from the request and retries socket timeouts up to the request's retry count. It then turns the
 * outcome into onSuccess, onError and onCompleted, each posted through ThreadUtil.runOnMain with
 * the action object passed back. Both paths convert bodies to T in parseResponse. copy gives a
 * fresh instance for running the same request again.
 */
package com.renrevio.walletsdk.basicnetwork.call;

import com.renrevio.walletsdk.basicnetwork.exception.BasicException;
import com.renrevio.walletsdk.basicnetwork.request.BasicRequest;
import com.renrevio.walletsdk.basicnetwork.response.BKJFBasicNetWorkCallback;
import com.renrevio.walletsdk.basicnetwork.response.Response;
import com.renrevio.walletsdk.basicnetwork.utils.ThreadUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Callback;

public class BasicCall<T> implements Call<T> {
    private BasicRequest basicRequest;
    private okhttp3.Call rawCall;
    /**
     * Written by cancel and read by both start methods; volatile so a write from another thread
     * is seen.
     */
    private volatile boolean canceled;
    /**
     * Set under synchronized(this) by enqueue or execute and never cleared, so a second start on
     * the same instance throws.
     */
    private boolean executed;
    /**
     * Handed back unchanged as the action argument of every callback.
     */
    private Object action;
    private BKJFBasicNetWorkCallback<T> mCallback;

    /**
     * Timeout resends already made by this call, compared with basicRequest.getRetryCount() before
     * each one.
     */
    private int retryCount;

    public BasicCall(BasicRequest request, Object action) {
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
        AppMethodBeat.i(81686);
        // The converter decides the body type and the cast is unchecked, so a wrong type only
        // fails where T is used. Converter exceptions propagate: enqueue reports them as errors,
        // execute lets them escape.
        T body = (T) basicRequest.getConverter().convert(response);
        Response<T> cascadeNetResponse = Response.success(body, response);
        AppMethodBeat.o(81686);
        return cascadeNetResponse;
    }

    /**
     * 请求失败
     */
    private void sendFailedResult(final int errorCode, final Exception e) {
        AppMethodBeat.i(81671);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(80224);
                // A BasicException supplies its own code and data in place of errorCode; any other
                // exception is reported with errorCode and null data. onCompleted is posted before
                // onError here, but after onSuccess on the success path.
                if (mCallback != null) {
                    mCallback.onCompleted(action);
                    if (e instanceof BasicException) {
                        BasicException bxe = ((BasicException) e);
                        mCallback.onError(action, bxe.getCode(), e.getMessage(),bxe.getData());
                    } else {
                        mCallback.onError(action, errorCode, e.getMessage(),null);
                    }
                }
                AppMethodBeat.o(80224);
            }
        });
        AppMethodBeat.o(81671);
    }

    /**
     * 请求开始
     */
    private void sendStartUp() {
        AppMethodBeat.i(81658);

        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(79003);

                if (mCallback != null) {
                    mCallback.onStartUp(action);
                }
                AppMethodBeat.o(79003);
            }
        });
        AppMethodBeat.o(81658);
    }

    /**
     * 请求结果
     */
    private void sendSuccessResult(final T data) {
        AppMethodBeat.i(81678);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(81169);
                if (mCallback != null) {
                    mCallback.onSuccess(data, action);
                    mCallback.onCompleted(action);
                }
                AppMethodBeat.o(81169);
            }
        });
        AppMethodBeat.o(81678);
    }

    @Override
    public void cancel() {
        AppMethodBeat.i(81776);
        // rawCall is null until enqueue or execute creates it, so a cancel before that is kept
        // only in this flag, which both start methods check.
        canceled = true;
        if (rawCall != null) {
            rawCall.cancel();
        }
        AppMethodBeat.o(81776);
    }

    @Override
    public Call<T> copy() {
        AppMethodBeat.i(81784);
        // Shares the request and action but starts with executed, canceled and retryCount reset,
        // so it can run even after this instance did.
        BasicCall<T> call = new BasicCall<>(basicRequest, action);
        AppMethodBeat.o(81784);
        return call;
    }

    @Override
    public Object clone() {
        AppMethodBeat.i(81790);
        Call<T> call = copy();
        AppMethodBeat.o(81790);
        return call;
    }

    @Override
    public void enqueue(BKJFBasicNetWorkCallback<T> callback) {
        AppMethodBeat.i(81767);
        synchronized (this) {
            if (executed) {
                IllegalStateException illegalStateException = new IllegalStateException("Already executed.");
                AppMethodBeat.o(81767);
                throw illegalStateException;
            }
            executed = true;
        }
        // Stored before sendStartUp so the posted runnable finds it.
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
                AppMethodBeat.i(78282);

                // Only SocketTimeoutException is retried. With getRetryCount() of 2, the first
                // timeout sets retryCount to 1 and resends, the second sets it to 2 and resends,
                // and the third fails the check and is reported, so there are at most three
                // attempts. Each resend rebuilds the call from the same OkHttp request and reuses
                // this callback.
                if (e instanceof SocketTimeoutException && retryCount < basicRequest.getRetryCount()) {
                    retryCount++;
                    rawCall = basicRequest.generateCall(call.request());
                    if (canceled) {
                        rawCall.cancel();
                    }
                    rawCall.enqueue(this);
                } else {
                    // A canceled call gets no callback at all, not even onCompleted.
                    if (!call.isCanceled()) {
                        sendFailedResult(-1, e);
                    }
                }
                AppMethodBeat.o(78282);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                AppMethodBeat.i(78305);

                int code = response.code();
                // 404 and every code of 500 or more produce a fixed message ending in the code;
                // for example, 503 appends ":503". The BasicException carries -1 as its code.
                if (code == 404 || code >= 500) {
                    response.close();
                    BasicException basicException = BasicException.newIntance(-1, "服务请求失败，请稍后再试:" + code);
                    sendFailedResult(-1, basicException);
                    AppMethodBeat.o(78305);
                    return;
                }

                // Any other non-200 status, such as 201 or 302, is rejected the same way, so only
                // 200 reaches the converter.
                if (code != 200) {
                    response.close();
                    BasicException basicException = BasicException.newIntance(-1, "服务请求失败，请稍后再试:" + code);
                    sendFailedResult(-1, basicException);
                    AppMethodBeat.o(78305);
                    return;
                }

                try {
                    Response<T> cascadeNetResponse = parseResponse(response);
                    T data = cascadeNetResponse.body();
                    sendSuccessResult(data);
                } catch (Exception e) {
                    // Converter failures become onError with -1 and the exception's message.
                    sendFailedResult(-1, e);
                }
                AppMethodBeat.o(78305);
            }
        });
        AppMethodBeat.o(81767);

    }

    @Override
    public Response<T> execute() {
        AppMethodBeat.i(81743);
        synchronized (this) {
            if (executed) {
                IllegalStateException illegalStateException = new IllegalStateException("Already executed.");
                AppMethodBeat.o(81743);
                throw illegalStateException;
            }
            executed = true;
        }

        if (rawCall == null) {
            okhttp3.Request httpRequest = basicRequest.generateRequest();
            rawCall = basicRequest.generateCall(httpRequest);
        }

        final okhttp3.Call okHttp = rawCall;

        // A cancel made before execute cancels the new OkHttp call, so its execute fails with an
        // IOException instead of returning a response.
        if (canceled) {
            okHttp.cancel();
        }

        okhttp3.Response okHttpResponse;
        try {
            okHttpResponse = okHttp.execute();
        } catch (IOException e) {
            throw rethrow(e);
        }

        // Unlike enqueue, there is no status check or timeout retry here: whatever code came back
        // goes straight to the converter.
        Response<T> response = parseResponse(okHttpResponse);

        AppMethodBeat.o(81743);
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
        // E is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked IOException propagates unchanged without being declared. The RuntimeException
        // return type lets callers write throw rethrow(e), so the compiler sees that path end.
        throw (E) thrown;
    }
}
