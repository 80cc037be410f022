/*
 * Answers who the current user is. When a Proxy is set, uid, identity and userSource come from its
 * UserInfo, and a missing or empty value yields null for uid and an empty string for the other
 * two. Without a proxy, the values come from the private userInfo field.
 */
package com.lansaren.android.project

import android.text.TextUtils
import com.lansaren.android.model.UserInfo

object UserCenter {
    /**
     * The JVM getter would be named getInstance and clash with the function below; the same
     * applies to uid with getUid and identity with getIdentity.
     */
    @get:JvmName("instance")
    val instance get() = this

    fun getInstance() = this

    private var userInfo: UserInfo? = null
    private var proxy: Proxy? = null
    fun setProxy(proxy: Proxy) {
        this.proxy = proxy
    }

    fun getUid(): String? {
        val info = proxy?.getUserInfo()
        if (info != null && !TextUtils.isEmpty(info.uid)) {
            return info.uid
        }
        // Once a proxy is set, it fully replaces the userInfo fallback, even when its getUserInfo
        // returns null.
        return if (proxy != null) {
            null
        } else userInfo?.uid
    }

    fun getUserId() = getUid()

    @get:JvmName("uidValue")
    val uid get() = getUid()

    fun getIdentity() = identity

    @get:JvmName("identityValue")
    val identity: String?
        get() {
            val info = proxy?.getUserInfo()
            if (info != null && !TextUtils.isEmpty(info.identity)) {
                return info.identity
            }
            return if (proxy != null) {
                ""
            } else userInfo?.identity
        }
    val userSource: String?
        get() {
            val info = proxy?.getUserInfo()
            if (info != null && !TextUtils.isEmpty(info.userSource)) {
                return info.userSource
            }
            return if (proxy != null) {
                ""
            } else userInfo?.userSource
        }

    interface Proxy {
        fun getUserInfo(): UserInfo?
    }
}
