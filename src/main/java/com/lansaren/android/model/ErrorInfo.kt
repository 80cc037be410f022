/*
 * Serializable error record holding a type code, a value and a message, all printed by toString.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Desc
 * - 报错数据
 */
@Keep
class ErrorInfo : Serializable {
    var type: Int = 0
    var value: String = ""
    var msg: String = ""

    override fun toString(): String {
        return "ErrorInfo(type=$type, value='$value', msg='$msg')"
    }
}
