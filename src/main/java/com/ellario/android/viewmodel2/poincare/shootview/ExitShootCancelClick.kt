/*
 * Handles the cancel click at most once per shared flag. The first click reports
 * onPoincareShootFinish with action_type 2 and the device name, switches the LiveData into the
 * loading, non-cancelable, disabled state, and then asks the device model to cancel the shoot.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ExitShootCancelClick(
    private val clickedToCancel:Ref.BooleanRef,
    private val shootViewModel:ShootViewModel,
    private val showConfirmLoading:MutableLiveData<Boolean>,
    private val cancelableData:MutableLiveData<Boolean>,
    private val cancelEnable:MutableLiveData<Boolean>,
)  : () -> Unit {
	override fun invoke() {
		// Only the first click is handled
		if (!clickedToCancel.element) {
			// The flag is set before the report and the cancel, so any later click does nothing;
			// nothing here resets it.
			clickedToCancel.element=true
			val actionParam=JSONObject()
				.put("action_type",2)
				.put("device_id",shootViewModel.projectDataModel.projectModel.poincareDeviceName)
			shootViewModel.invokeReportAction("onPoincareShootFinish",actionParam)
			// LiveData.value may only be set on the main thread.
			showConfirmLoading.value = true
			cancelableData.value = false
			cancelEnable.value = false
			shootViewModel.poincareDeviceVModel.cancelShoot()
		}
	}
}
