/*
 * A function object that, when invoked, makes the given device download its log.
 */
package com.lansaren.android.device.galois

class OnShootFailedCallback(private val device: GaloisDevice) : (() -> Unit) {
    override fun invoke() {
        device.downloadLog()
    }
}
