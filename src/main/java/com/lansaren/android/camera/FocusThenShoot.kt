/*
 * Runs the given shot when a focus attempt finishes, ignoring any focus error.
 */
package com.lansaren.android.camera

class FocusThenShoot (private val shoot : () -> Unit) : (Throwable?) -> Unit {
    override fun invoke(t: Throwable?) {
        shoot()
    }
}
