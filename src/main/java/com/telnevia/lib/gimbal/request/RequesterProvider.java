/*
 * Single access point to the connected device and to the requester objects. Only getDevice may
 * return null, so callers check it; the builders and the push requester are declared non-null.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnevia.lib.gimbal.transport.GimbalDevice;

public interface RequesterProvider {
    /**
     * 连接的设备，有可能为null
     */
    @Nullable
    GimbalDevice getDevice();

    @NonNull
    GeneralParamsRequesterBuilder getGeneralRequestBuilder();

    @NonNull
    SysParamsRequesterBuilder getSysParamRequestBuilder();

    @NonNull
    PushRequester getPushRequester();
}
