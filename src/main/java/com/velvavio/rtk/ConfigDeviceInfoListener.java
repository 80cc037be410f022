package com.velvavio.rtk;

import androidx.annotation.NonNull;

/**
 * Replies of the RTK device to the CORS account commands of handevice.
 */
public interface ConfigDeviceInfoListener {

    void onGetCorsParaSuccess(@NonNull String corsIp, @NonNull String corsPort, @NonNull String corsAccount,
                              @NonNull String corsPassword, @NonNull String corsSource);

    void onSetCorsParaAck(int status);

    void onSetPhoneCorsParaAck(int status);
}
