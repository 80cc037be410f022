/*
 * Settings shared by the general and system parameter builders that extend it, applied before a
 * request is built.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;

public interface ParamsRequesterBuilder {
    void setPriority(int priority);

    void setDestAddress(int address);

    void setResendWhenTimeout(boolean resendWhenTimeout);

    void setTag(@NonNull String tag);

    /**
     * 设置无响应的命令发送次数
     */
    void setNoResponseCmdSendTimes(int times);
}
