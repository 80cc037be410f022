/*
 * Describes a single network request that can be run asynchronously with a callback or
 * synchronously for a Response, and that can be cancelled, queried for its state and copied into a
 * new request.
 */
package com.renrevio.walletsdk.basicnetwork.call;

import com.renrevio.walletsdk.basicnetwork.request.BasicRequest;
import com.renrevio.walletsdk.basicnetwork.response.BKJFBasicNetWorkCallback;
import com.renrevio.walletsdk.basicnetwork.response.Response;

public interface Call<T> extends Cloneable {
    /**
     * 取消请求
     */
    void cancel();

    /**
     * 复制本次请求
     */
    Call<T> copy();

    /**
     * 异步执行
     */
    void enqueue(BKJFBasicNetWorkCallback<T> callback);

    /**
     * 同步执行
     */
    Response<T> execute();

    /**
     * 是否取消
     */
    boolean isCanceled();

    /**
     * 是否已执行
     */
    boolean isExecuted();

    /**
     * 查看请求bean类
     */
    BasicRequest request();
}
