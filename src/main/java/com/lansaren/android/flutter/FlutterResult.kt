/*
 * Returns the JSON string of a Result built with the value "1".
 */
package com.lansaren.android.flutter

import com.lansaren.android.utils.toJson

object FlutterResult {

    fun successJson(): String {
        return Result("1").toJson()
    }
}
