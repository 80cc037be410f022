/*
 * Activity that WeChat launches to deliver requests and responses. onCreate builds the IWXAPI and
 * passes it the launching intent, which leads to a call of onReq or onResp on this instance. onReq
 * reads a URI from the message's ext info and, based on the route of the app's top activity, opens
 * the main screen, a full-screen webview or nothing. onResp forwards login auth results to
 * WechatLoginManager. Both methods end by calling finish, so the activity does not stay on screen.
 */
package com.lansaren.dimensionplus.wxapi

import android.app.Activity
import android.app.ActivityManager
import android.net.Uri
import android.os.Bundle
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.cookie.DomainCheckUtil
import com.lansaren.dimensionplus.mine.login.wechat.WechatLoginManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter
import com.therouter.router.matchRouteMapForClassName

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    var api: IWXAPI? = null

    /**
     * Maps the class of the top activity in the app's first task to its TheRouter path. The path
     * is returned only when it is one of the five capture routes listed; any other route, an
     * unmapped class or a missing task gives null.
     */
    public fun getTopShootPath(): String? {
        val am = RsBase.application.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val topClass = am.appTasks.firstOrNull()?.taskInfo?.topActivity?.className ?: return null
        var type=matchRouteMapForClassName(topClass).firstOrNull()?.path
        type?.apply {
            return when(type){
                "lansaren://path/osc_shoot"->type
                "lansaren://path/poincare_shoot"->type
                "lansaren://path/phone_shoot"->type
                "lansaren://path/galois_shoot"->type
                "lansaren://path/pan_shoot"->type
                else->null
            }
        }
        return null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "<WECHAT_APP_ID>");
        api?.handleIntent(getIntent(), this)
    }

    override fun onReq(req: BaseReq) {
        RsLog.logDefault("从微信内部打开app extInfo:$req")
        // Only type 4 requests that are ShowMessageFromWX requests are handled; anything else goes
        // straight to finish.
        if(req.type==4&& req is ShowMessageFromWX.Req){
            val any=req.message.messageExt
            var type=getTopShootPath()
            val uri=Uri.parse(any ?: "")
            if (uri?.getQueryParameter("action_type") == "open_vr") {
                // 在采集界面打开时不回首页
                if (getTopShootPath() == null) {
                    val nav=TheRouter.build("lansaren://path/main")
                    for (key in uri.queryParameterNames) {
                        nav.withString(key,uri.getQueryParameter(key))
                    }
                    nav.navigation(this)

                }else if (DomainCheckUtil.isAllowedUrl(uri.getQueryParameter("vr_url"))){
                    // On a capture screen, vr_url opens in a full-screen webview only if
                    // DomainCheckUtil allows it; otherwise nothing opens.
                    val nav=TheRouter.build("lansaren://path/webview")
                    nav.withString("key_url",uri.getQueryParameter("vr_url"))
                    nav.withBoolean("full_screen",true)
                    nav.navigation(this)
                }
            }else{
                // For messages that are not open_vr, the main screen opens only when a capture
                // screen is on top; otherwise the activity finishes at once.
                if (type==null||type.isEmpty()){
                    finish()
                    return
                }
                TheRouter.build("lansaren://path/main").navigation(this)
            }

        }

        finish()
    }

    override fun onResp(resp: BaseResp?) {
        RsLog.logDefault("从微信内部打开app extInfo:$resp")
        // Only SendAuth responses are forwarded; every other response just finishes the activity.
        if (resp is SendAuth.Resp) {
            WechatLoginManager.onAuthResponse(resp)
        }
        finish()
    }
}
