/*
 * Base Activity for dialog-style screens: on creation it styles the status and navigation bars,
 * and a back press finishes the Activity together with its task instead of only closing it.
 */
package com.lansaren.dimensionplus.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.lansaren.android.utils.StatusBarHelper
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.dimensionplus.R

open class BaseDialogActivity : RsPermissionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.setTranslucentStatusBar(this, false)
        StatusBarUtils.setActivityStatusBarDarkIcon(this, true)
        StatusBarUtils.setActivityStatusBarColor(this, Color.parseColor("#00000000"))
        window.navigationBarColor = ContextCompat.getColor(this, R.color.app_main_color)
    }

    override fun onBackPressed() {
        // Back goes through finishTask, so a subclass that overrides finishTask also controls
        // back; the default back handling is not called.
        finishTask()
    }

    /**
     * Finishes this Activity and removes its task where supported
     */
    open fun finishTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }

}
