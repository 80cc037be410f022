/*
 * Reports the end of a download run that had failures to the session's tip manager, picking one
 * error by priority: broken scans first, then scans whose device does not match, otherwise a
 * generic download failure.
 */
package com.lansaren.android.module.galois.vm

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel

class DealFinishWithFailAction(
    private val brokenScans: List<String>,
    private val session: TarTransferTipVModel.Session,
    private val deviceNotMatchScans: List<ScanModel>,
    private val deviceWifiName: String
) : () -> Unit {

    override fun invoke() {
        RsLog.logDefault(TarTransferTipVModel.TAG + " 所有tar下载完成，但是有失败")
        // Each branch returns, so each invoke passes exactly one error to onError.
        if (brokenScans.isNotEmpty()) {
            session.tipManager.onError(TarTransferTipVModel.ScanBrokenException(brokenScans))
            return
        }
        // Only the first mismatched scan's device name is reported, paired with the stored wifi
        // name.
        if (deviceNotMatchScans.isNotEmpty()) {
            session.tipManager.onError(
                TarTransferTipVModel.DeviceNotMatchException(
                    deviceNotMatchScans.first().deviceName,
                    deviceWifiName
                )
            )
            return
        }
        session.tipManager.onError(RsException(-10000, "下载失败"))
    }
}
