/*
 * Base callback for requests that return a BaseResultModel. onComplete sends thrown failures to
 * onError and code 0 to onSuccess. Other codes are handled here and never reach subclasses.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.android.model.BaseResultModel;
import com.lansaren.android.network.adapter.CallbackAdapter;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.android.utils.ToastUtil;

import retrofit2.Response;

public abstract class CommonCallbackAdapter<T> extends CallbackAdapter<BaseResultModel<T>> {

    @Override
    public void onComplete(@Nullable BaseResultModel<T> dataModel, @Nullable Response<BaseResultModel<T>> response, @Nullable Throwable throwable) {
        if (throwable != null) {
            String error = throwable.getMessage();
            // A null or empty message becomes a fixed placeholder, so onError always receives a
            // non-empty string.
            onError(StringUtil.isEmpty(error) ? "未知异常" : error);
        } else if (dataModel.getCode() == 0) {
            onSuccess(dataModel);
        } else {
            // Code -4 ends with no toast and no callback; any other non-zero code shows the
            // model's status text as a toast.
            if (dataModel.getCode() == -4) {
                return;
            }
            ToastUtil.showShortToast(dataModel.getStatus());
        }
    }

    public abstract void onError(@NonNull String error);

    public abstract void onSuccess(@Nullable BaseResultModel<T> dataModel);
}
