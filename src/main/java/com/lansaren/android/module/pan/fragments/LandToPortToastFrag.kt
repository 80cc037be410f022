/*
 * Shows a full-screen overlay that swallows back presses and taps on its root view, logging each
 * tap, until its view is destroyed. The back callback is built lazily so that the same instance is
 * registered with the activity dispatcher once the view model is available and removed again in
 * onDestroyView.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment

class LandToPortToastFrag : BaseFragment() {
    override fun layoutRes(): Int = R.layout.pan_layout_fragment_land_to_port_toast

    /**
     * Lazy, so the instance added to the dispatcher and the one later removed are the same object.
     */
    private val backPressedCallbackLazy = lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 防止界面回退
            }
        }
    }

    val backPressedCallback: OnBackPressedCallback
        get() = backPressedCallbackLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the callback as soon as the view goes away, so back navigation works again
        // after the overlay is gone.
        backPressedCallback.remove()
    }

    override fun onViewModelAvailable(view: View) {
        // 添加拦截点击事件
        requireView().findViewById<ConstraintLayout>(R.id.rootView)
            .setOnClickListener(::onRootClick)

        // The callback is created enabled, so from here every back press goes to the empty handler
        // and the screen stays put.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }


    fun onRootClick(view: View) {
        RsLog.logDefault("LandToPortToastFrag 拦截点击事件")
    }

}
