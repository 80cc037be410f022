/*
 * Handles the wallet SDK's JSON completion string: it maps the code field to a PayResult, reports
 * a successful payment to PromotionTrack, and resumes the coroutine suspended in
 * RsPayManager.openSuspendWallet.
 */
package com.lansaren.dimensionplus.pay

import com.renrevio.walletsdk.common.listener.BKCompletionListener
import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.resumeIfActive
import com.lansaren.dimensionplus.PromotionTrack
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class WalletCompletionListener(
    private val continuation: CancellableContinuation<PayResult?>
) : BKCompletionListener {
    override fun walletCompletionCallBack(s: String) {
        RsLog.logDefault("RsPayManager 支付结果 $s")
        JSONObject(s).apply {
            // optInt returns 0 when code is absent or not numeric, which maps to FAIL. Any value
            // other than 1, 0 or -1 matches no entry and resumes with null.
            val code = optInt("code")
            val result = PayResult.values().findLast { it.code == code }
            //追踪支付成功
            if (result == PayResult.SUCCESS) {
                PromotionTrack.trackPayActive()
            }
            continuation.resumeIfActive(result)
        }
    }
}
