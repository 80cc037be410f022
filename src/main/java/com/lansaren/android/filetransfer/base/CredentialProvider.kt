/*
 * Caches credentials per upload id in two separate maps, one filled by requestCredential and one
 * by requestDeviceProductCredential. A fresh credential is fetched when an entry is missing or
 * within fifteen minutes of expiry. Both getters and clearCache share one lock, so a fetch runs
 * while the lock is held and other callers wait for it.
 */
package com.lansaren.android.filetransfer.base

import androidx.annotation.WorkerThread
import com.lansaren.android.log.RsLog

/**
 * API获取AKSK的管理
 */
abstract class CredentialProvider {

    /**
     * Keyed by uploadId; an entry stays until a refresh replaces it or clearCache removes it.
     */
    private val cachedCredential: MutableMap<String, Credential> by lazy { LinkedHashMap() }

    //设备厂商的Cdentail信息
    private val cachedDeviceProductCredential: MutableMap<String, Credential> by lazy { LinkedHashMap() }

    /**
     * Guards both maps and is held across the abstract request calls, so all fetches run one at a
     * time and a second caller for the same id reuses the first result.
     */
    private val lock = Any()

    /**
     * Only the standard map is cleared; device product entries for this id remain.
     */
    fun clearCache(uploadId: String) {
        synchronized(lock) {
            RsLog.logUpload("CredentialProvider clearCache $uploadId")
            cachedCredential.remove(uploadId)
        }
    }

    /**
     * 获取可用的credential
     */
    @Throws(Throwable::class)
    fun getCredential(
        uploadId: String
    ): Credential {
        synchronized(lock) {
            cachedCredential.let {
                // Example: an expiry 1000 seconds ahead is reused since it exceeds the 900-second
                // margin, while 800 seconds ahead triggers a refresh. If the request throws,
                // nothing is cached, the exception propagates and the lock is released.
                val credential = if (it[uploadId] == null) {
                    RsLog.logUpload("CredentialProvider 请求新credential $uploadId")
                    val creds = requestCredential(uploadId)
                    cachedCredential[uploadId] = creds
                    creds
                } else if (cachedCredential[uploadId]!!.isExpired()) {
                    RsLog.logUpload("CredentialProvider 过期 请求新credential $uploadId")
                    val creds = requestCredential(uploadId)
                    cachedCredential[uploadId] = creds
                    creds
                } else cachedCredential[uploadId]!!.apply {
                    RsLog.logUpload("CredentialProvider 使用缓存 $uploadId expiredTimeSec=$expiredTimeSec")
                }
                return credential
            }
        }

    }

    /**
     * 获取特殊厂商设备的Credential缓存
     */
    @Throws(Throwable::class)
    fun getDeviceProductCredential(uploadId: String): Credential {

        // Same flow as getCredential but on the device product map, which clearCache does not
        // touch.
        synchronized(lock) {
            cachedDeviceProductCredential.let {
                val credential = if (it[uploadId] == null) {
                    RsLog.logUpload("getDeviceProductCredential 请求新credential $uploadId")
                    val creds = requestDeviceProductCredential(uploadId)
                    cachedDeviceProductCredential[uploadId] = creds
                    creds
                } else if (cachedDeviceProductCredential[uploadId]!!.isExpired()) {
                    RsLog.logUpload("getDeviceProductCredential 过期 请求新credential $uploadId")
                    val creds = requestDeviceProductCredential(uploadId)
                    cachedDeviceProductCredential[uploadId] = creds
                    creds
                } else cachedDeviceProductCredential[uploadId]!!.apply {
                    RsLog.logUpload("getDeviceProductCredential 使用缓存 $uploadId expiredTimeSec=$expiredTimeSec")
                }
                return credential
            }
        }
    }

    /**
     * 实现获取credential
     */
    @WorkerThread
    @Throws(Throwable::class)
    abstract fun requestCredential(uploadId: String): Credential

    /**
     * 实现获取设备厂商的Credential
     */
    @WorkerThread
    @Throws(Throwable::class)
    abstract fun requestDeviceProductCredential(uploadId: String): Credential

}
