/*
 * Shows a fixed short toast message about sensor use when invoked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.utils.ToastUtil

object SensorToastAction : () -> Unit {
    override fun invoke() {
        ToastUtil.showShortMessage("使用传感器")
    }

}
