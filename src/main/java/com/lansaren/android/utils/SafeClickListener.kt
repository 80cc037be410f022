/*
 * Debounces clicks: onClick calls onSafeClick only if clickIntervalMillis has passed since the
 * last forwarded click of any instance, because lastClickTime lives in the companion.
 */
package com.lansaren.android.utils

import android.view.View

/**
 * 安全点击
 * @param clickIntervalMillis 防抖间隔
 * */
abstract class SafeClickListener(var clickIntervalMillis: Long = 500) : View.OnClickListener {

    companion object {
        private var lastClickTime = 0L
    }

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime >= clickIntervalMillis) {
            onSafeClick(v)
            lastClickTime = System.currentTimeMillis()
        }
    }

    abstract fun onSafeClick(v: View)
}
