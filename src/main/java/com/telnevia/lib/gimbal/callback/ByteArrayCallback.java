/*
 * Single-method callback whose implementations must handle a null array.
 */
package com.telnevia.lib.gimbal.callback;

import androidx.annotation.Nullable;

/**
 * 字节数组结果回调，读取失败时为null
 */
public interface ByteArrayCallback {
    void onCall(@Nullable byte[] value);
}
