/*
 * Pulses the bind-order action on captureBaseVModel; no data is passed.
 */
package com.lansaren.android.module.pan.fragments

internal class BaseShootFragDoneWithProjectOrder(
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        frag.captureBaseVModel.pulseBindOrderAction()
    }
}
