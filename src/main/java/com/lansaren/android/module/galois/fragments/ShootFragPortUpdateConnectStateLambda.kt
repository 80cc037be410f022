/*
 * A function object with no arguments; invoking it does nothing.
 */
package com.lansaren.android.module.galois.fragments

object ShootFragPortUpdateConnectStateLambda: () -> Unit{
    override fun invoke(): Unit = Unit

}
