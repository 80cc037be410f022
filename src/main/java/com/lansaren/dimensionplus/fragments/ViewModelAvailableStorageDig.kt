/*
 * Reports a storage dialog click with code 0.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.utils.DigHelper

internal val ViewModelAvailableStorageDig: () -> Unit = {
    DigHelper.instance.reportDeviceStorageDialogClick(0)
}
