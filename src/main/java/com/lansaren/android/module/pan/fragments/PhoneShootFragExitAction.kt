/*
 * Function that ends the shoot by calling exitShoot(false).
 */
package com.lansaren.android.module.pan.fragments

private class PhoneShootFragExitAction(private val frag: PhoneShootFrag) : Function0<Unit> {
    override fun invoke() {
        frag.exitShoot(false)
    }
}
