/*
 * Holds mutable cipher transformation strings for DES, DESede and AES.
 */
package com.core.util

/**
 * AES、DES、3DES、Md5、SHA1 等加密算法的工具类
 */
object EncryptUtil {
    /**
     * With NoPadding, input lengths must be exact multiples of the cipher block size.
     */
    var desTransformation = "DES/ECB/NoPadding"
    var desedeTransformation = "DESede/ECB/NoPadding"
    var aesTransformation = "AES/ECB/NoPadding"
}
