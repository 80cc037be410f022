/*
 * Logs a failed shoot result with its exception and dismisses the fragment's common loading
 * dialog, skipping the dismiss when the dialog is null.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.log.RsLog
import com.ellario.android.viewmodel.model.ShootProcessResult

internal class BaseShootFragShootFailedTask(
    private val result: ShootProcessResult,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        RsLog.logDefault("shootProcessResult failed ${result.exception}")
        frag.commonLoadingDialog?.dismiss2()
    }
}
