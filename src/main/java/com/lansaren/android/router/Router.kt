/*
 * Wraps TheRouter service lookup and builds permission checks on it.
 */
package com.lansaren.android.router

import com.lansaren.android.service.IPermissionServiceProvider
import com.therouter.TheRouter

object Router {
    fun hasPermission(key: String): Boolean {
        // If no permission service is registered, the lookup is null and the check reports no
        // permission.
        return getService(IPermissionServiceProvider::class.java)?.checkPermission(key)
            ?: false
    }

    fun <T> getService(clazz: Class<T>): T? {
        return TheRouter.get(clazz)
    }
}
