/*
 * Adapts a Galois response envelope to typed callbacks. After the base handling, error detection
 * is handed to GaloisNetKt.parseException together with the request url, and the unwrapped result
 * then goes to one of two success hooks. Subclasses must implement onSuccess and onError, while
 * onSuccessWithOldResult is an optional override.
 */
package com.lansaren.android.device.galois;

import androidx.annotation.Nullable;

import com.lansaren.android.device.galois.model.GaloisBaseResponse;
import com.lansaren.android.device.galois.model.GaloisError;
import com.lansaren.android.device.galois.model.ResultOld;
import com.lansaren.android.model.RsException;
import com.lansaren.android.network.adapter.CallbackAdapter;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public abstract class GaloisCallbackAdapter<T> extends CallbackAdapter<GaloisBaseResponse<T>> {

    public String url = "";

    public GaloisCallbackAdapter(String url) {
        this.url = url;
    }

    @Override
    public void onComplete(@Nullable GaloisBaseResponse<T> result, @Nullable Response<GaloisBaseResponse<T>> response, @Nullable Throwable throwable) {
        super.onComplete(result, response, throwable);
        RsException rsException = GaloisNetKt.parseException(url, result, response, throwable, false);
        // An error can still come with a parsed envelope, so its GaloisError is passed on when the
        // envelope exists and null is passed otherwise.
        if (rsException != null) {
            if (result != null) {
                onError(rsException, result.getGaloisError());
            } else {
                onError(rsException, null);
            }
        }else if (result != null){
            if (result.getResultOld() != null){
                onSuccessWithOldResult(result.getResult(),result.getResultOld());
            }else {
                onSuccess(result.getResult());
            }
        }
    }

    public abstract void onSuccess(T result);

    /**
     * @param resultOld 老接口返回的结果
     */
    public void onSuccessWithOldResult(T result, ResultOld resultOld) {
    }

    /**
     * 各类异常
     *
     * @param exception   异常
     * @param galoisError 伽罗华返回的错误信息
     */
    public abstract void onError(@NotNull RsException exception, @Nullable GaloisError galoisError);
}
