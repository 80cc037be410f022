/*
 * Sets up the button that cancels a shoot without saving. It shows only while showConfirmLoading
 * is true and starts disabled. Its click handler is an ExitShootCancelClick built from the same
 * shared flag and LiveData, so a click changes the state this button observes.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.MutableLiveData
import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import kotlin.jvm.internal.Ref

class ExitShootCancelButton(
    private val shootViewModel:ShootViewModel,
    private val showConfirmLoading:MutableLiveData<Boolean>,
    private val clickedToCancel:Ref.BooleanRef,
    private val cancelableData:MutableLiveData<Boolean>,
    private val cancelEnable:MutableLiveData<Boolean>,
)  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.pan_shot_no_save_tip)
		it.visibleLiveData=showConfirmLoading
		// The button starts disabled whatever its visibility; nothing here enables it again.
		it.enabled=false
		it.onClick=ExitShootCancelClick(clickedToCancel,shootViewModel,showConfirmLoading,cancelableData,cancelEnable)
	}
}
