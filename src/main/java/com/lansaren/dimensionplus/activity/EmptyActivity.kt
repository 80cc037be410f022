/*
 * Shows a fixed layout under a white status bar with dark icons, and `_finish(View)`, which has
 * the signature of an XML click handler, closes the activity.
 */
package com.lansaren.dimensionplus.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity

class EmptyActivity : RsBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark icons are set along with the white bar color so the status icons stay readable
        // against it.
        StatusBarUtils.setActivityStatusBarDarkIcon(this, true)
        StatusBarUtils.setActivityStatusBarColor(this, Color.WHITE)
    }

    fun _finish(view: View) {
        finish()
    }

}
