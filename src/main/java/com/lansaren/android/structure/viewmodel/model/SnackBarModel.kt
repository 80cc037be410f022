package com.lansaren.android.structure.viewmodel.model

class SnackBarModel {
    // 内容
    var text: String = ""

    // 点击 action 按钮显示的文字
    var actionText: String = ""

    // 点击 action 按钮显示的事件
    var actionButton: ButtonModel? = null

    // 是否显示按钮
    var shown: Boolean = true

    // 是否显示关闭按钮
    var dismissable: Boolean = true

    /**
     * No-op by default, so dismissing runs nothing until a callback is assigned.
     */
    var onDismiss: () -> Unit = {}

    /**
     * Snackbar 的 ViewModel 配置类
     *
     * @property text 主要内容
     * @property onAction 点击 action 按钮的回调方法
     * @property actionText 点击 action 按钮显示的文字
     */
    class SnackBarConfig {
        var onAction: ((ButtonModel) -> Unit)? = null
        var text: String = ""
        var actionText: String = ""
        /**
         * Unlike the nullable onAction, onDismiss is never null and defaults to doing nothing.
         */
        var onDismiss: () -> Unit = {}

        // 是否显示按钮
        var shown: Boolean = true
    }
}
