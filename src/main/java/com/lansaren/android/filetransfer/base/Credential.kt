/*
 * Credential values plus expiry in epoch seconds, treated as expired fifteen minutes early.
 */
package com.lansaren.android.filetransfer.base

data class Credential(
    val expiredTimeSec: Long,
    val values: Map<String, String>
) {

    // 距离过期 15分钟 判定为过期
    fun isExpired(): Boolean =
        expiredTimeSec < System.currentTimeMillis() / 1000 + 60 * 15
}
