/*
 * Typed two-argument descriptor; call bundles the names with both arguments.
 */
package com.lansaren.android.module

class Param2<P1,P2>(module: String, method: String) : Param(module, method) {

    fun call(p1: P1,p2: P2) = CallParam(module, method, p1, p2)
}
