/*
 * Pulses the create-server-project action on captureBaseVModel; no data is passed.
 */
package com.lansaren.android.module.pan.fragments

internal class BaseShootFragDoneWithProjectCreate(
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        frag.captureBaseVModel.pulseCreateServerProjectAction()
    }
}
