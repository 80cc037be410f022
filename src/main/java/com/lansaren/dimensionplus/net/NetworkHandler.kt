package com.lansaren.dimensionplus.net

import com.lansaren.android.model.BaseResultModel

object NetworkHandler {

    fun checkResult(result: BaseResultModel<*>?): Boolean {
        // A null result counts as false.
        result ?: return false

        if (result.code == 0) {
            return false
        }
        result.errorData
        return false
    }
}
