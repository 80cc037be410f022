/*
 * Base Activity that sets the bar colours, hides the navigation bar in sticky immersive mode and
 * keeps the screen on. onCreate then runs a fixed template: set the layout unless getLayoutId
 * returns -1, call initView, and only when shouldLoadData is true call loadData, initListener and
 * onReady in that order. The immersive flags are set again each time the window gains focus.
 */
package com.lansaren.dimensionplus.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.dimensionplus.R

abstract class RsBaseActivity : RsPermissionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.navigationBarColor = ContextCompat.getColor(this, R.color.app_main_color)
        StatusBarUtils.setActivityStatusBarTransparent(this)
        StatusBarUtils.setActivityStatusBarDarkIcon(this, true)
        StatusBarUtils.setActivityStatusBarColor(this, android.graphics.Color.parseColor("#1D1F24"))
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // -1 is the default and means no content view is set here, so a subclass that returns it
        // has no views until it sets content itself.
        getLayoutId().let {
            if (it != -1) {
                setContentView(it)
            }
        }
        initView()
        // When this returns false, loadData, initListener and onReady are all skipped, not only
        // the loading.
        if (!shouldLoadData()) {
            return
        }
        loadData()
        initListener()
        onReady()
    }

    val tag = "RsBaseActivity"

    val delayMillis = 1500L

    override fun onDestroy() {
        isFullscreenLocked()
        super.onDestroy()
    }

    override fun onPause() {
        isFullscreenLocked()
        super.onPause()
    }

    override fun onResume() {
        isFullscreenLocked()
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        isFullscreenLocked()
        super.onWindowFocusChanged(hasFocus)
        // The flags are set again on every focus gain, so the navigation bar is hidden again after
        // another window such as a dialog held focus.
        if (hasFocus) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    @LayoutRes
    open fun getLayoutId(): Int {
        return -1
    }

    open fun initView() {
    }

    open fun loadData() {}

    open fun initListener() {}

    open fun onReady() {}

    open fun shouldLoadData(): Boolean = true

    open fun isFullscreenLocked(): Boolean = false

}
