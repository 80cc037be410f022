/*
 * Typed four-argument descriptor; call bundles the names with all four arguments.
 */
package com.lansaren.android.module

class Param4<P1,P2,P3,P4>(module: String, method: String) : Param(module, method) {

    fun call(p1: P1,p2: P2,p3: P3,p4: P4) = CallParam(module, method, p1, p2, p3, p4)
}
