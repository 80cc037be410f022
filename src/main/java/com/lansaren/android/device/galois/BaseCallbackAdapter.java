/*
 * Turns each completion into exactly one of onSuccess or onError. A throwable takes precedence,
 * then a null result counts as an error, and only a non-null result with no throwable reaches
 * onSuccess.
 */
package com.lansaren.android.device.galois;

import androidx.annotation.Nullable;

import com.lansaren.android.model.RsException;
import com.lansaren.android.network.adapter.CallbackAdapter;
import com.lansaren.android.utils.StringUtil;

import retrofit2.Response;

public abstract class BaseCallbackAdapter<T> extends CallbackAdapter<T> {

    @Override
    public void onComplete(@Nullable T result, @Nullable Response<T> response, @Nullable Throwable throwable) {
        super.onComplete(result, response, throwable);
        if (throwable != null){
            String msg = throwable.getMessage();
            // A null or empty throwable message is replaced with a fixed fallback text, so the
            // RsException always carries a message.
            if (StringUtil.isEmpty(msg)){
                msg = "未知异常";
            }
            onError(new RsException(-10000,msg,throwable));
        }else if (result == null){
            onError(new RsException(-10003,"result null",throwable));
        }else {
            onSuccess(result);
        }
    }

    public abstract void onSuccess(T result);

    public abstract void onError(RsException exception);
}
