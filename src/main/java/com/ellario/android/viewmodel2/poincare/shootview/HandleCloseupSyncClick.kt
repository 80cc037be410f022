/*
 * When the device is connected, clears the shoot hint, shows the loading view, starts the close-up
 * sync and reports the click with count; otherwise it only shows a toast.
 */
package com.ellario.android.viewmodel2.poincare.shootview

class HandleCloseupSyncClick(private val shootViewModel:ShootViewModel,private val count:Int) : () -> Unit {
	override fun invoke() {
		if (shootViewModel.poincareDeviceVModel.isConnected()) {
			shootViewModel.currentData.shootHintText=""
			shootViewModel.currentState.showCommonLoadingView=true
			shootViewModel.invokeSyncHandleCloseupPhoto()
			shootViewModel.invokeReportCloseupSyncClick(count)
		}
		 else {
			shootViewModel.showToast("同步失败请检查手机与设备的连接状态")
		}
	}
}
