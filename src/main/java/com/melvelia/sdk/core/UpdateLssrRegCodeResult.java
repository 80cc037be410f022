/*
 * Holds the outcome of an update call: an int error code, a message string and a long expire time.
 * toString prints all three on one line.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class UpdateLssrRegCodeResult {
    public int errorCode;
    /**
     *错误信息
     */
    public String errorMessage;
    /**
     * 过期时间
     */
    public long expireTime;


    @Override
    public String toString() {
        AppMethodBeat.i(94252);
        // errorMessage is printed without quotes, so a null message shows as the bare word null.
        String s = "UpdateLssrRegCodeResult{" +
                "errerCode=" + errorCode +
                ", errorMessage=" + errorMessage +
                ",expireTime=" + expireTime +
                '}';
        AppMethodBeat.o(94252);
        return s;
    }
}
