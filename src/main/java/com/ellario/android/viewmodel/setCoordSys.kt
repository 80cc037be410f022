/*
 * Forwards a coordinate-system code to the RTK module and logs the value once the call returns.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setCoordSys(viewModel: RtkViewModel, coordSys: Int) {
    try {
        viewModel.rtkModule.rtkManager.setCoordSys(coordSys)
        RsLog.I("RtkViewModel Setting coordinate system: $coordSys")
    } catch (e: Exception) {
        // A failure is only logged, so the caller receives no error and cannot tell it apart from
        // success.
        RsLog.I("RtkViewModel Set coordinate system failed: ${e.message}")
    }
}
