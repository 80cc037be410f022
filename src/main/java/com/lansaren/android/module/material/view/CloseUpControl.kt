package com.lansaren.android.module.material.view

/**
 * The four actions a close-up capture control can request.
 */
enum class CloseUpControl {
    /**
     * 拍照
     */
    SHOOT,

    /**
     * 关闭
     */
    CLOSE,

    /**
     * 保存
     */
    SAVE,

    /**
     * 取消
     */
    CANCEL
}
