/*
 * Defines the one-off event for the closeup screen, which carries an optional closeup model.
 */
package com.ellario.android.viewmodel2.closeup

import com.lansaren.android.model.CloseupModel
import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class CloseupViewEvent : BaseViewEvent() {

    data class ShowCloseAnim(val result: CloseupModel?) : CloseupViewEvent()

}
