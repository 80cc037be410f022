package com.renrevio.walletsdk.basicnetwork.response;

/**
 * Callback of one wallet request. It also converts the body (Converter); the calls run on the
 * main thread, each with the request's action object.
 */
public abstract class BKJFBasicNetWorkCallback<T> implements Converter<T> {

    public void onStartUp(Object action) {
    }

    public abstract void onSuccess(T result, Object action);

    public void onError(Object action, int errorCode, String msg, String errorMsg) {
    }

    public void onCompleted(Object action) {
    }
}
