/*
 * Delivers one shoot result to the model. It drops the result while the model is cancelling, and
 * otherwise either handles it now or parks it as a (result, exception) pair while notifications
 * are paused.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class ShootAction(
    private val model: GaloisDeviceModel, private val shootResult: ShootResult?,
    private val e: ModuleException?
) : () -> Unit {
    override fun invoke() {
        if (model.accessCancelling()) {
            // While cancelling, the result is discarded outright and is not even held for later.
            return
        }
        if (!model.accessShootResultPaused) {
            model.handleShootResult(shootResult, e)
        } else {
            RsLog.loge("暂时挂起拍摄状态通知 $shootResult")
            // The hold slot keeps a single pair, so a later paused result replaces an earlier one.
            model.accessHoldShootResultMutable.postValue(shootResult to e)
        }
    }
}
