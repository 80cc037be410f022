/*
 * Typed one-argument descriptor; call bundles the names with p1 into a CallParam.
 */
package com.lansaren.android.module

class Param1<P1>(module: String, method: String) : Param(module, method) {

    fun call(p1: P1) = CallParam(module, method, p1)
}
