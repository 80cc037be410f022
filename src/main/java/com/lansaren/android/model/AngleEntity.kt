/*
 * Pairs an axis with an angle, file name and capture-time exception.
 */
package com.lansaren.android.model

data class AngleEntity(var axis: Axis, var angle: Int = 0, var fileName: String = "") {
    //拍摄过程中传递到UI层的异常
    var appearedException: Exception? = null
}
