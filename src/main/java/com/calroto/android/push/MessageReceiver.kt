/*
 * Receives events from the Tencent XG push SDK and forwards the ones the app uses to
 * RsPush.callback, doing nothing when no callback is set. Register, unregister, set-tag and
 * delete-tag results treat errorCode 0 as success and any other code as failure. Notification
 * clicks and shows pass on the push's custom content. Several handlers return early on a null
 * context. The account, attribute, tag-query and text-message results are not forwarded.
 */
package com.calroto.android.push

import android.content.Context
import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * 消息接受服务
 */
class MessageReceiver: XGPushBaseReceiver() {

    private val logTag="rspush------"

    override fun onDeleteAccountResult(context: Context?, p1: Int, p2: String?) {
        val log = "onDeleteAccountResult p1 $p1 p2 $p2"
    }

    override fun onDeleteAttributeResult(context: Context?, p1: Int, p2: String?) {
        val log = "onDeleteAttributeResult p1 $p1 p2 $p2"
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, operation: String?) {
        val log = "onDeleteTagResult errorCode $errorCode operation $operation"
        context ?: return
        // Success is passed as a flag together with the operation, so one callback method covers
        // both outcomes.
        if (errorCode == 0) {
            RsPush.callback?.onDeleteTag(true, operation)
        } else {
            RsPush.callback?.onDeleteTag(false, operation)
        }
    }

    override fun onNotificationClickedResult(context: Context?, message: XGPushClickedResult?) {
        val log = "onNotificationClickedResult msg $message"
        context ?: return
        message ?: return

        // Only a click reaches the callback; a cleared notification is recognised but not
        // reported.
        if (message.actionType == NotificationAction.clicked.type) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            val text = "通知被打开 :$message"

            //获取自定义key-value
            val customContent = message.customContent
            // Missing custom content becomes an empty string, because the callback takes a
            // non-null String.
            RsPush.callback?.onNotificationClicked(customContent ?: "")
        } else if (message.actionType == NotificationAction.delete.type) {
            // 通知被清除啦。。。。
            val text = "通知被清除 :$message"
        }
    }

    override fun onNotificationShowedResult(context: Context?, message: XGPushShowedResult?) {
        val log = "onNotificationShowedResult message $message"
        // Unlike the other forwarding handlers, this one does not check context; a null message or
        // null content becomes an empty string.
        RsPush.callback?.onNotificationShowed(message?.customContent?:"")
    }

    override fun onQueryTagsResult(context: Context?, p1: Int, p2: String?, p3: String?) {
        val log = "onQueryTagsResult errorCode $p1 p2 $p2 p3 $p3"
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {
        val log = "onRegisterResult errorCode $errorCode message $message"
        // Both are required, because the token is read from the message.
        if (context == null || message == null) {
            return
        }
        if (errorCode == 0) {
            RsPush.callback?.onRegisterSuccess(message.token)
        } else {
            // The token is passed on failure as well and may be null.
            RsPush.callback?.onRegisterFailed(message.token, errorCode)
        }
    }

    override fun onSetAccountResult(context: Context?, p1: Int, p2: String?) {
        val log = "onSetAccountResult p1 $p1 p2 $p2"
    }

    override fun onSetAttributeResult(context: Context?, p1: Int, p2: String?) {
        val log = "onSetAttributeResult p1 $p1 p2 $p2"
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, operation: String?) {
        val log = "onSetTagResult errorCode $errorCode operation $operation"

        context ?: return

        if (errorCode == 0) {
            RsPush.callback?.onSetTag(true, operation)
        } else {
            RsPush.callback?.onSetTag(false, operation)
        }
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        val log = "onTextMessage p1 $message"
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        val log = "onUnregisterResult errorCode $errorCode"
        context ?: return

        if (errorCode == 0) {
            RsPush.callback?.onUnregisterSuccess()
        } else {
            RsPush.callback?.onUnregisterFailed(errorCode)
        }
    }


}
