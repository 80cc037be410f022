/*
 * Lazily created singleton that supplies fixed AES settings to the decryptor: a CBC cipher with
 * PKCS7 padding, the algorithm name for key specs, and two constant strings. The decryptor hashes
 * one of those strings into the IV and appends the other to the password before hashing it into
 * the key.
 */
package com.velvilix.camera.basic.helper.tools;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * 密码配置单例
 */
public class CipherConfig {
    private static CipherConfig instance;

    private CipherConfig() {}

    public static CipherConfig getInstance() {
        // The lock is taken before the null check, so two threads cannot each create an instance;
        // every call pays for the lock, even after the first.
        synchronized (CipherConfig.class) {
            if (instance == null) {
                instance = new CipherConfig();
            }
        }
        return instance;
    }

    /**
     * 创建密码
     *
     * @throws NoSuchPaddingException 不支持该填充方式
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Each call returns a new, uninitialised Cipher, so the caller must init it with a key and
        // IV before use.
        return Cipher.getInstance("AES/CBC/PKCS7Padding");
    }

    /**
     * IV 种子
     */
    public String getIvSeed() {
        return "IV_SEED_PLACEHOLDER";
    }

    /**
     * 获取算法
     */
    public String getAlgorithm() {
        return "AES";
    }

    /**
     * 获取key后缀
     */
    public String getKeySuffix() {
        return "KEY_SUFFIX_PLACEHOLDER";
    }
}
