/*
 * Capture-screen phases with int codes: DEF is -1, and the others are 0 to 2 in order.
 */
package com.lansaren.android.module.material.view

enum class CloseUpControlState(val state: Int) {
    DEF(-1),

    /**
     * 预览
     */
    PREVIEW(0),

    /**
     * 拍摄中
     */
    SHOOING(1),

    /**
     * 拍摄完成
     */
    DONE(2);
}
