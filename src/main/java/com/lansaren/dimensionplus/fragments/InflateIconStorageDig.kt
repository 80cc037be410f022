/*
 * Reports a low-performance dialog click with code 3, using the same model, CPU name and
 * device-type fallback of 0 as the other performance reporters.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Build
import com.lansaren.android.utils.CpuUtils
import com.lansaren.dimensionplus.utils.DigHelper

internal class InflateIconStorageDig(private val fragment: ProjectCreateFragment) : () -> Unit {
    override fun invoke() {
        DigHelper.instance.reportPerformanceLowDialogClick(Build.MODEL, CpuUtils.getHardwareName(), currentDeviceTypeOf(fragment)?.value ?: 0, 3)
    }
}
