package com.lansaren.android.module.pan.fragments

import android.view.View
import com.lansaren.android.module.pan.R

/**
 * 初始化 ViewModel 时的第4个回调
 */
class ShootInitVmsAction4(private val frag: BaseShootFrag) : () -> Unit {
    override fun invoke() {
        // Reuses the finish button's click handler; requireView throws if no view exists.
        frag.requireView().findViewById<View>(R.id.tv_finish).performClick()
    }
}
