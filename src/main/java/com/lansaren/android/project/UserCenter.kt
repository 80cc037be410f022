package com.lansaren.android.project

import android.text.TextUtils
import com.lansaren.android.model.UserInfo

object UserCenter {
    private var userInfo: UserInfo? = null
    private var proxy: Proxy? = null
    fun setProxy(proxy: Proxy) {
        this.proxy = proxy
    }

    fun getUid(): String? {
        val info = proxy?.userInfo
        if (info != null && !TextUtils.isEmpty(info.uid)) {
            return info.uid
        }
        // Once a proxy is set, the local userInfo is never consulted. For a missing value, getUid
        // returns null, while identity and userSource return an empty string.
        return if (proxy != null) {
            null
        } else userInfo?.uid
    }

    val identity: String?
        get() {
            val info = proxy?.userInfo
            if (info != null && !TextUtils.isEmpty(info.identity)) {
                return info.identity
            }
            return if (proxy != null) {
                ""
            } else userInfo?.identity
        }
    val userSource: String?
        get() {
            val info = proxy?.userInfo
            if (info != null && !TextUtils.isEmpty(info.userSource)) {
                return info.userSource
            }
            return if (proxy != null) {
                ""
            } else userInfo?.userSource
        }

    abstract class Proxy {
        abstract val userInfo: UserInfo?
    }
}
