/*
 * Sends five per-constellation on/off flags to the RTK module, then logs all of them together.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog

internal suspend fun setSatelliteSupport(
    viewModel: RtkViewModel,
    gps: Boolean,
    bds: Boolean,
    gal: Boolean,
    glo: Boolean,
    qzss: Boolean
) {
    try {
        // The order is fixed: if one setter throws, the later ones are skipped while the earlier
        // calls have already run, so for example a setGalSupport failure leaves setGloSupport and
        // setQzssSupport uncalled.
        viewModel.rtkModule.rtkManager.setSupportGps(gps)
        viewModel.rtkModule.rtkManager.setSupportBds(bds)
        viewModel.rtkModule.rtkManager.setSupportGal(gal)
        viewModel.rtkModule.rtkManager.setSupportGlo(glo)
        viewModel.rtkModule.rtkManager.setSupportQzss(qzss)
        RsLog.I("RtkViewModel Setting satellite support: GPS=$gps, BDS=$bds, GAL=$gal, GLO=$glo, QZSS=$qzss")
    } catch (e: Exception) {
        RsLog.I("RtkViewModel Set satellite support failed: ${e.message}")
    }
}
