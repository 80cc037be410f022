/*
 * Base class with empty defaults for every push event, so a subclass overrides only the events it
 * needs. MessageReceiver calls these through RsPush.callback, with dataJson empty when a push has
 * no custom content.
 */
package com.calroto.android.push

abstract class RsPushCallback {

    open fun onRegisterSuccess(token: String?) {}

    open fun onRegisterFailed(token: String?, errorCode: Int) {}

    open fun onUnregisterSuccess() {}

    open fun onUnregisterFailed(errorCode: Int) {}

    open fun onSetTag(success: Boolean, operation: String?) {}

    open fun onDeleteTag(success: Boolean, operation: String?) {}

    /**
     * 通知被打开的回调
     * @param dataJson 服务器推送信息中的自定义内容
     */
    open fun onNotificationClicked(dataJson: String) {}

    open fun onNotificationShowed(dataJson: String) {}

}
