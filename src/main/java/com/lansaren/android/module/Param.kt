/*
 * Names a target method by its module and method names.
 */
package com.lansaren.android.module

open class Param(val module: String, val method: String) {

    fun toCallParam() = CallParam(module, method)
}
