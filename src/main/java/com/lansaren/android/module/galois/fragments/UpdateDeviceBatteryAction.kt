/*
 * Invoking this object has no effect, as its invoke body is empty.
 */
package com.lansaren.android.module.galois.fragments

internal object UpdateDeviceBatteryAction : () -> Unit {

    override fun invoke() {

    }

}
