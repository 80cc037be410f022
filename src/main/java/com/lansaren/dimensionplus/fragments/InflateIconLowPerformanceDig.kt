/*
 * Reports a low-performance dialog click with code 1, sending the phone model, CPU hardware name
 * and current device type value, or 0 when none.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Build
import com.lansaren.android.utils.CpuUtils
import com.lansaren.dimensionplus.utils.DigHelper

internal class InflateIconLowPerformanceDig(private val fragment: ProjectCreateFragment) : () -> Unit {
    override fun invoke() {
        DigHelper.instance.reportPerformanceLowDialogClick(Build.MODEL, CpuUtils.getHardwareName(), currentDeviceTypeOf(fragment)?.value ?: 0, 1)
    }
}
