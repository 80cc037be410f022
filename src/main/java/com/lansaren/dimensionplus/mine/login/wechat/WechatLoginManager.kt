/*
 * Starts a WeChat OAuth request and routes its result back to the caller. startLogin checks that
 * the WeChat package is installed, stores the caller's callback weakly, lazily creates and
 * registers one shared IWXAPI, and sends a SendAuth request with the snsapi_userinfo scope. When
 * the response arrives, onAuthResponse reads the stored callback, notifies it according to the
 * error code, posts a WechatAuthEvent in every case, and then clears the reference, so each
 * startLogin is paired with at most one callback delivery.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.app.Activity
import android.content.pm.PackageManager

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ToastUtil
import com.tencent.matrix.trace.core.AppMethodBeat
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

/**
 * 微信登录授权工具类
 */
object WechatLoginManager {

    interface Callback {
        fun onSuccess(code: String, state: String?)
        fun onCancel()
        fun onError(errCode: Int, errStr: String?)
    }

    /**
     * Held weakly so a pending login does not keep the caller alive; if the caller has been
     * collected, onAuthResponse still posts its event but skips the callback. Volatile so a write
     * from startLogin is seen by onAuthResponse on whatever thread it runs.
     */
    @JvmField
    @Volatile
    var callbackRef: WeakReference<Callback>? = null
    /**
     * Created on the first startLogin that passes the install check and reused after that, so only
     * that first Activity is handed to the factory.
     */
    @JvmField
    var wxApi: IWXAPI? = null

    fun startLogin(activity: Activity, state: String = "rs_wechat_login", callback: Callback? = null) {
        AppMethodBeat.i(6359)
        if (!isWechatInstalled(activity)) {
            ToastUtil.showShortToast("请安装微信后再试")
            RsLog.I("Wechat not installed, cannot start auth")
            AppMethodBeat.o(6359)
            return
        }
        // A null callback replaces any earlier one with null, so an older caller no longer
        // receives the next response.
        callbackRef = callback?.let { WeakReference(it) }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true)?.apply {
                registerApp(WECHAT_APP_ID)
            }
        }
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        // The logged boolean only says whether the request was handed off; the login result
        // arrives later through onAuthResponse. If creation returned null, false is logged.
        RsLog.I("Wechat auth sendReq result:" + (wxApi?.sendReq(req) ?: false))
        AppMethodBeat.o(6359)
    }

    /**
     * 判断是否安装微信
     */
    fun isWechatInstalled(activity: Activity): Boolean {
        AppMethodBeat.i(6380)
        return try {
            // Flags 0 requests no extra package data; only whether the lookup throws matters.
            activity.packageManager.getPackageInfo(WECHAT_PACKAGE_NAME, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } finally {
            AppMethodBeat.o(6380)
        }
    }

    /**
     * 处理微信授权回调结果
     */
    fun onAuthResponse(resp: SendAuth.Resp) {
        AppMethodBeat.i(6416)
        // Read once before branching; it is null when no callback was given, the caller was
        // collected, or an earlier response already cleared it.
        val callback = callbackRef?.get()
        when (resp.errCode) {
            // Only this branch passes the code on; every other branch puts null in the event's
            // code.
            BaseResp.ErrCode.ERR_OK -> {
                val code = resp.code
                callback?.onSuccess(code, resp.state)
                // 通过EventBus发送事件
                EventBus.getDefault().post(WechatAuthEvent(code, resp.state, resp.errCode, resp.errStr))
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                callback?.onCancel()
                // 通过EventBus发送取消事件
                EventBus.getDefault().post(WechatAuthEvent(null, resp.state, resp.errCode, resp.errStr))
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                callback?.onError(resp.errCode, resp.errStr)
                // 通过EventBus发送拒绝事件
                EventBus.getDefault().post(WechatAuthEvent(null, resp.state, resp.errCode, resp.errStr))
            }

            else -> {
                callback?.onError(resp.errCode, resp.errStr)
                // 通过EventBus发送错误事件
                EventBus.getDefault().post(WechatAuthEvent(null, resp.state, resp.errCode, resp.errStr))
            }
        }
        // 回调后释放引用
        callbackRef = null
        AppMethodBeat.o(6416)
    }

    private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
}
