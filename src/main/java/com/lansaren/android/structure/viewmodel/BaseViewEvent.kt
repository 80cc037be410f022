/*
 * Defines the UI requests that BaseUiImp turns into toasts, dialogs or Context lambdas, one data
 * class for each kind.
 */
package com.lansaren.android.structure.viewmodel

import android.content.Context
import com.lansaren.android.structure.viewmodel.model.CommonDialogModel
import com.lansaren.android.structure.viewmodel.model.PlySettingModel
import com.lansaren.android.structure.viewmodel.model.SelectorDialogModel

/**
 * Open rather than sealed, so BaseUiImp's when does nothing for a subclass it does not list.
 */
open class BaseViewEvent {

    data class ExecuteUi(
        val executeUi: Context.() -> Unit
    ) : BaseViewEvent()

    data class Toast(
        val msg: String,
    ) : BaseViewEvent()

    data class ShowCommonDialog(
        val commonDialogModel: CommonDialogModel
    ) : BaseViewEvent()

    data class ShowSelectorDialog(
        val selectorDialogModel: SelectorDialogModel
    ) : BaseViewEvent()

    data class ShowPlySetting(
        val plySettingModel: PlySettingModel
    ) : BaseViewEvent()

}
