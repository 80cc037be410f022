/*
 * Outcome of an ExtensionRequester read: the new data, or a non-null message.
 */
package com.telnevia.lib.gimbal.extensions.request;

import androidx.annotation.NonNull;

/**
 * 读取结果回调
 */
public interface OnGetCallback<T> {
    void onSuccess(T newData);

    void onFail(@NonNull String message);
}
