/*
 * Declares native static methods named for AES encryption, AES decryption and RSA encryption, each
 * taking its key material as arguments. They have no Java bodies, so all the work happens in
 * native code.
 */
package com.ke.riskplatform.encrypt;

import androidx.annotation.Keep;

import sulpnoisnemid.eeslaer.moc.StubApp;

@Keep
public final class EncryptUtils {

    //加密类，具体实现放在了native层，处理jni 的调用
    static {
        StubApp.interface11(33207);
    }

    /**
     * The private constructor stops instances from being made, so every use goes through the
     * static methods.
     */
    private EncryptUtils() {
    }
    @Keep
    public static native String encryptByAES(String oriStr, String key, String iv);
    @Keep
    public static native String decryptByAES(String encStr, String key, String iv);
    @Keep
    public static native String encryptByRSA(byte[] data, String publicKey, String transformation);
}
