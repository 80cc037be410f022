/*
 * Singleton whose instance property returns the object itself. checkResult inspects a
 * BaseResultModel for null and for its code.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.model.BaseResultModel

object NetworkHandler {

    val instance: NetworkHandler
        get() = this

    fun <T> checkResult(result: BaseResultModel<out T?>?): Boolean {
        result ?: return false

        if (result.code == 0) {
            return false
        }
        result.errorData
        return false
    }
}
