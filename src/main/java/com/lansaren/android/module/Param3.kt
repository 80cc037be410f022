/*
 * Typed three-argument descriptor; call bundles the names with all three arguments.
 */
package com.lansaren.android.module

class Param3<P1,P2,P3>(module: String, method: String) : Param(module, method) {

    fun call(p1: P1,p2: P2,p3: P3) = CallParam(module, method, p1, p2,p3)
}
