/*
 * Configures the wallet SDK and opens its cashier page for an order. init builds a
 * production-environment config, hands it to the SDK manager, then stores common extra info in the
 * config store, so it must run before either open method. Both open methods build the same scheme
 * URL, log it and pass it to the wallet service. openSuspendWallet waits for the SDK callback,
 * which WalletCompletionListener maps to a PayResult. openWallet passes an empty callback, so its
 * result is discarded.
 */
package com.lansaren.dimensionplus.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.renrevio.walletsdk.BKJFWalletService
import com.renrevio.walletsdk.common.config.BKJFWalletConfig
import com.renrevio.walletsdk.common.config.BKJFWalletManager
import com.renrevio.walletsdk.common.info.BKJFWalletConfigStore
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.utils.DeviceUtil
import java.net.URLEncoder
import java.util.HashMap
import kotlinx.coroutines.suspendCancellableCoroutine

@Keep
internal object RsPayManager {

    /**
     * 初始化钱包SDK
     */
    @SuppressLint("MissingPermission")
    fun init(context: Context) {
        val config: BKJFWalletConfig = BKJFWalletConfig.Builder(context)
            // 是否开启日志
            .enableShowLog(false)
            // 选择环境
            .chooseEnv(BKJFWalletConfig.ENVIRONMENT.PRODUCT)
            // 是否开启webView的联调显示
            .enableWebViewDebug(false)
            // 微信支付appId
            .setWeChatPayAppId("YOUR_WECHAT_APP_ID")
            .build()

        BKJFWalletManager.getInstance().init(config)
        // Common parameters registered with the config store: client type, scheme prefix, this
        // device's identifier and a fixed city.
        val extraInfo: MutableMap<String, Any> = HashMap()
        extraInfo["clientType"] = "CALROTO"
        extraInfo["schemePre"] = "rskj://"
        extraInfo["appDeviceId"] = DeviceUtil.getUDID()
        extraInfo["city"] = "北京" // 城市

        // 公共参数配置
        BKJFWalletConfigStore.getInstance(context).setupExtraInfo(extraInfo)
    }

    /**
     * 打开钱包
     * @param context 当前页面的Activity
     * @param orderId orderNo
     */
    suspend fun openSuspendWallet(context: Activity, orderId: String): PayResult? {
        // No cancellation handler is registered, so cancelling the coroutine only abandons the
        // wait and does not close the wallet page. The listener resumes through resumeIfActive.
        return suspendCancellableCoroutine { continuation ->
            val scheme = "WalletSDK://bkjf?url=${URLEncoder.encode("walletCashierPay")}&data=${URLEncoder.encode("{\"orderId\":\"$orderId\"}")}"
            RsLog.logDefault("RsPayManager 拉起理房通SDK orderId：$orderId  scheme:$scheme")
            BKJFWalletService.getInstance().openWalletWithSchemeUrl(
                context, scheme,
                WalletCompletionListener(continuation)
            )
        }
    }

    /**
     * 打开钱包
     * @param context 当前页面的Activity
     * @param orderId orderNo
     */
    fun openWallet(context: Activity, orderId: String) {
        val scheme = "WalletSDK://bkjf?url=${URLEncoder.encode("walletCashierPay")}&data=${URLEncoder.encode("{\"orderId\":\"$orderId\"}")}"
        RsLog.logDefault("RsPayManager 拉起理房通SDK orderId：$orderId  scheme:$scheme")
        // The empty lambda ignores the SDK's completion string, so callers of this variant learn
        // nothing about the payment outcome.
        BKJFWalletService.getInstance().openWalletWithSchemeUrl(
            context, scheme
        ) {}
    }
}
