/*
 * Singleton wrapper over the XG push SDK that binds accounts, edits tags and configures vendor
 * push. It also holds the callback that MessageReceiver forwards events to. Only bindAccount
 * passes a direct SDK callback.
 */
package com.calroto.android.push

import android.content.Context
import android.util.Log
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

/**
 * 信鸽推送
 */
object RsPush {

    /**
     * MessageReceiver reads this on every event; it can be set only through setCallback, and
     * setting it to null stops all forwarding.
     */
    var callback: RsPushCallback? = null
        private set

    val instance: RsPush
        get() = this

    fun setCallback(callback: RsPushCallback?) {
        this.callback = callback
    }

    /**
     * 设置账号
     */
    fun bindAccount(context: Context, uid: String) {
        // Replaces any bound accounts with uid as a custom-type account, then calls upsertAccounts
        // with uid on success; a failure is only logged.
        XGPushManager.clearAndAppendAccount(context, uid, XGPushManager.AccountType.CUSTOM.value, object: XGIOperateCallback {
            override fun onFail(data: Any?, code: Int, msg: String?) {
                val log = "bindAccount failed uid = $uid data = $data code = $code msg = $msg"
                Log.e("RsPush", log)
            }

            override fun onSuccess(data: Any?, code: Int) {
                val log = "bindAccount success uid = $uid data = $data"
                XGPushManager.upsertAccounts(context, uid)
            }
        })
    }

    /**
     * 清除账号
     */
    fun clearAccounts(context: Context) {
        XGPushManager.clearAccounts(context)
    }

    /**
     * 修改tag为新tag
     */
    fun clearAndAppendTags(context: Context, tags: Set<String>) {
        XGPushManager.clearAndAppendTags(context, "clearAndAppend", tags)
    }

    /**
     * 删除tag
     */
    fun deleteTags(context: Context, tags: Set<String>) {
        XGPushManager.delTags(context, "delTag", tags)
    }

    /**
     * 配置
     */
    fun setupPush(context: Context, enable: Boolean) {
        XGPushConfig.setMiPushAppId(context, "YOUR_MIPUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(context, "YOUR_MIPUSH_APP_KEY")
        // The enable flag switches vendor push channels on or off after the Xiaomi push keys are
        // set.
        XGPushConfig.enableOtherPush(context, enable)
    }

}
