/*
 * Finishes a shoot cancellation by clearing the model's cancelling flag, logging the outcome,
 * posting a CancelShootResult to the model's cancel-result live data, and re-enabling shooting.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.OperateState
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException

internal class CancelShootCompletion(
    private val model: GaloisDeviceModel,
    private val shootCancelResult: CancelShootResult?,
    private val e: ModuleException?
) : Function0<Unit> {
    override operator fun invoke() {
        GaloisDeviceModel.setCancelling(this.model, false);
        RsLog.logDefault("galoisShootCancel " + this.shootCancelResult + ' ' + this.e);
        // A result from the device is posted directly; otherwise one is built from the model's
        // scanId, with the ModuleException copied into an RsException, or a null error when
        // neither was given.
        if (this.shootCancelResult != null) {
            GaloisDeviceModel.accessCancelResultMutable(this.model).postValue(this.shootCancelResult);
        } else {
            val moduleException: ModuleException? = this.e;
            val rsException: RsException? = if (moduleException != null) RsException(moduleException.code, moduleException.msg, moduleException.throwable) else null;
            GaloisDeviceModel.accessCancelResultMutable(this.model).postValue(CancelShootResult(model.scanId, rsException));
        }
        // Runs after both branches, so shooting is enabled again even when the cancel failed.
        this.model.setOperateState(OperateState.SHOOT_ENABLE);
    }

}
