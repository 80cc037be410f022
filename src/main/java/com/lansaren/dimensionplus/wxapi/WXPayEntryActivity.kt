/*
 * Activity that WeChat launches to return payment results. onCreate passes the launching intent to
 * the IWXAPI, which then calls onResp. A pay response is serialized by BKJFWalletConvert and sent
 * as a local broadcast only when its extData JSON has a from field equal to the cashier marker.
 * Every response ends with finish, and incoming requests are ignored.
 */
package com.lansaren.dimensionplus.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.renrevio.walletsdk.common.utils.BKJFWalletConvert
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

@Keep
class WXPayEntryActivity:Activity(), IWXAPIEventHandler {

    private val TAG = "Pay"
    var api: IWXAPI? = null

    /**
     * A listener must register for this action and read this extra key to receive the serialized
     * payment response.
     */
    private val BKJFWALLET_WXPAY_BROADCAST = "com.ke.common.wxpay.broadcast"
    private val BKJFWALLET_WXPAY_DATA = "wxpay_data"
    private val BKJFWALLET_WXPAY_PAYRESP_FROM_CASHIER = "com.renrevio.wallet.wxpay"

    /**
     * Parses extData as a JSON object. Any parse or cast failure is swallowed and gives false, for
     * example when the text is a JSON array or plain text, and so does a missing or different from
     * field.
     */
    private fun isWalletCashierWxCallback(resp: String): Boolean {
        try {
            var msg = JSON.parse(resp) as JSONObject
            var from: String? = msg.getString("from")
            if (!TextUtils.isEmpty(from) && from == BKJFWALLET_WXPAY_PAYRESP_FROM_CASHIER) {
                return true
            }
        } catch (e: Throwable) {
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "<WECHAT_PAY_APP_ID>")
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            var baseResp = resp as PayResp
            // Pay responses without extData are never broadcast.
            if (!TextUtils.isEmpty(baseResp.extData)){
                val extData = baseResp.extData
                if (isWalletCashierWxCallback(extData)) {
                    val intent = Intent(BKJFWALLET_WXPAY_BROADCAST)
                    intent.putExtra(BKJFWALLET_WXPAY_DATA, BKJFWalletConvert.toJson(resp))
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
        }
        finish()
    }

    /**
     * Requests are ignored; this activity only handles responses.
     */
    override fun onReq(req: BaseReq) {
    }

}
