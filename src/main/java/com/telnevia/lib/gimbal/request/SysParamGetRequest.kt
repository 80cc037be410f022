/*
 * Read variant of SysParamsRequest: it passes no value to the base class and reports isSet false.
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

/**
 * 读取系统参数
 */
@Keep
class SysParamGetRequest(requestId: Int, paramId: Int) : SysParamsRequest(requestId, paramId) {
    override fun isSet(): Boolean {
        return false
    }
}
