/*
 * Pulses the bind-project action on captureBaseVModel; no data is passed.
 */
package com.lansaren.android.module.pan.fragments

internal class BaseShootFragDoneWithProjectBind(
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        frag.captureBaseVModel.pulseBindProjectAction()
    }
}
