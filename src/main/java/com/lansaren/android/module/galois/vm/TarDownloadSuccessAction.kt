/*
 * Callable that asks the model's render controller to update one scan, the one named by the
 * download parameter.
 */
package com.lansaren.android.module.galois.vm

import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam

internal class TarDownloadSuccessAction(
    private val model: TarTransferTipVModel,
    private val tarDownloadParam: TarDownloadParam,
) : () -> Unit {
    override fun invoke() {
        // The list always holds exactly one id, and the callback passed in does nothing.
        model.renderControllerModel.sendUpdateScans(listOf(tarDownloadParam.scanId), TarDownloadSuccessNoop)
    }
}
