/*
 * Help-center action for a notice dialog: it reports a low-performance dialog click with code 2,
 * opens the given URL in a web view titled with the help-center string, then dismisses the dialog.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Build
import com.lansaren.android.utils.CpuUtils
import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.utils.DigHelper

internal class InflateIconHelpCenterClick(private val fragment: ProjectCreateFragment, private val helpCenterUrl: String) : (CommonNoticeDialog) -> Unit {
    override fun invoke(dialog: CommonNoticeDialog) {
        // The device type value falls back to 0 when no device type is current.
        DigHelper.instance.reportPerformanceLowDialogClick(Build.MODEL, CpuUtils.getHardwareName(), currentDeviceTypeOf(fragment)?.value ?: 0, 2)
        val context = fragment.requireContext()
        WebViewActivity.startWebViewActivity(context, helpCenterUrl, fragment.getString(R.string.help_center), false)
        dialog.dismiss2()
    }
}
