/*
 * Holds a selection dialog's title, items, cancel button, typed selector and a separate
 * confirmButton.
 */
package com.lansaren.android.structure.viewmodel.model

import com.lansaren.android.base.RsBase
import com.lansaren.android.structure.R

class SelectorDialogModel {
    var title: String = ""
    /**
     * Labels are read from RsBase.application at construction, so it must be set before this model
     * is created.
     */
    var cancelButton: ButtonModel = ButtonModel().apply {
        text = RsBase.application.getString(R.string.rs_text_cancel)
    }
    var selector: SelectButtonModel<SelectorData> = SelectButtonModel<SelectorData>().apply {
        text = RsBase.application.getString(R.string.rs_text_confirm)
    }
    var confirmButton: ButtonModel = ButtonModel()
    var items = emptyList<SelectorData>()
}
