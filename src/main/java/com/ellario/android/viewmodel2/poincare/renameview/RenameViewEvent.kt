/*
 * Events posted by the rename view model; its one case, FinishEvent, follows a successful
 * generation.
 */
package com.ellario.android.viewmodel2.poincare.renameview

import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class RenameViewEvent : BaseViewEvent() {
    object FinishEvent : RenameViewEvent()
}
