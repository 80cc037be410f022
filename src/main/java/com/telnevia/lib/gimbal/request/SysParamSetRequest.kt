/*
 * Write variant of SysParamsRequest: it hands the value to the base class and reports isSet true.
 */
package com.telnevia.lib.gimbal.request

import androidx.annotation.Keep

/**
 * 设置系统参数
 */
@Keep
class SysParamSetRequest(requestId: Int, paramId: Int, value: Int) : SysParamsRequest(requestId, paramId, value) {
    override fun isSet(): Boolean {
        return true
    }
}
