/*
 * Maps a firmware error type and code to a Chinese message through one shared instance.
 */
package com.telnevia.lib.gimbal.util;

import org.jetbrains.annotations.NotNull;

public final class FirmwareErrorMessages {
    public static final FirmwareErrorMessages INSTANCE = new FirmwareErrorMessages();

    @NotNull
    public final String getErrorMessage(int type, int errorCode) {
        // Only type 1 has known messages; any other type, and codes outside 2 to 6 for type 1,
        // give the unknown text. So (1, 3) gives the peripheral-not-connected text, while (2, 3)
        // gives unknown.
        if (type == 1) {
            if (errorCode == 2) {
                return "sha256检验失败";
            } else if (errorCode == 3) {
                return "外设未连接";
            } else if (errorCode == 4) {
                return "固件总大小超过flash限制";
            } else if (errorCode == 5) {
                return "接收的固件大小超过总大小";
            } else if (errorCode == 6) {
                return "固件类型错误";
            }
        }
        return "未知";
    }
}
