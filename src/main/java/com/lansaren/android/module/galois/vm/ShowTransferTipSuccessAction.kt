/*
 * Callable that asks the model's render controller to update this one scan, passing a no-op
 * callback.
 */
package com.lansaren.android.module.galois.vm

internal class ShowTransferTipSuccessAction(
    private val model: TarTransferTipVModel,
    private val scanId: String,
) : () -> Unit {

    override fun invoke() {
        model.renderControllerModel.sendUpdateScans(listOf(scanId), ShowTransferTipSuccessNoop)
    }
}
