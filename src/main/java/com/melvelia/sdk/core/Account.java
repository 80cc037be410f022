/*
 * Holds an error code and a key type as ints, plus key, secret, device id and device type strings.
 * All fields are public and are filled in by whoever creates the object.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 帐号信息
 */
public final class Account {
    public int errorCode;   // 错误码
    public int keyType;     // 密钥类型
    public String key;      // 密钥
    public String secret;
    public String deviceId;
    public String deviceType;

    @Override
    public String toString() {
        // The AppMethodBeat i/o pair with one shared id brackets this method for the tracer.
        AppMethodBeat.i(89504);
        String result = "Account{" +
            "errorCode=" + errorCode +
            ", keyType=" + keyType +
            ", key='" + key + '\'' +
            ", secret='" + secret + '\'' +
            ", deviceId='" + deviceId + '\'' +
            ", deviceType='" + deviceType + '\'' +
            '}';
        AppMethodBeat.o(89504);
        return result;
    }
}
