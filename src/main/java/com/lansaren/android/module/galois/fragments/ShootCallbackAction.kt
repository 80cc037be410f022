/*
 * Wraps a shoot callback as a function object and calls it on invoke.
 */
package com.lansaren.android.module.galois.fragments

class ShootCallbackAction(private val shoot: () -> Unit) : () -> Unit {
    override fun invoke() {
        shoot.invoke()
    }
}
