/*
 * Outcome of an ExtensionRequester write: success without data, or a non-null message.
 */
package com.telnevia.lib.gimbal.extensions.request;

import androidx.annotation.NonNull;

/**
 * 设置结果回调
 */
public interface OnSetCallback {
    void onSuccess();

    void onFail(@NonNull String message);
}
