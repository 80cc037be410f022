/*
 * Scopes stored key-value reads and writes to one project by suffixing each key with the project
 * id before passing it to SPUtils.
 */
package com.lansaren.android.render.utils

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.SPUtils

class PlySpHelper(private val localProjectId: String) {
    fun <T> get(key: String, defaultValue: T): T {
        return try {
            SPUtils.get(buildKey(key), defaultValue) as T
        } catch (ex: Exception) {
            defaultValue
        }

    }

    private fun buildKey(key: String): String {
        RsLog.logDefault("PlySpHelper", "key: key: $key, localProjectId: $localProjectId")
        // For example, key "scale" with id "p1" gives "scale_p1".
        return "${key}_${localProjectId}"
    }

    fun <T> put(key: String, value: T) {
        SPUtils.put(buildKey(key), value)
    }

    companion object
}
