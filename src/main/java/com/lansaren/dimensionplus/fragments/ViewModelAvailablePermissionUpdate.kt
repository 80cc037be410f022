/*
 * Fills the device-list dialog with cards for the permitted devices and shows it. The cards come
 * from the latest permission result, and the list is empty when there is no result. The dialog is
 * shown only if its device list is non-null, and device resources are requested only while a
 * Galois device is connected.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.widget.DeviceListCardModel
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel

internal class ViewModelAvailablePermissionUpdate(private val fragment: ProjectCreateFragment) : () -> Unit {
    override fun invoke() {
        val permissions = ProjectPermissionVModel.instance.permissions.value?.result
        val list = permissions?.let { those ->
            DeviceVModel.instance.collectPermittedDevices(those)
        }?.map {
            // 利用it的属性，构造新的列表，传入并展示给用户
            DeviceListCardModel(it.deviceType, it.scanResultModel)
        }?.toMutableList() ?: arrayListOf()
        postWrapped {
            deviceListDialogOf(fragment)?.initData(list)
            // deviceListDialogOf is called again on each line, so when it returns null, the show
            // and the resource request are both skipped.
            if (deviceListDialogOf(fragment)?.deviceList != null) {
                deviceListDialogOf(fragment)?.show2()
                if (DeviceVModel.instance.isGaloisConnected()) {
                    galoisModelOf(fragment).getDeviceResource()
                }
            }
        }
    }
}
