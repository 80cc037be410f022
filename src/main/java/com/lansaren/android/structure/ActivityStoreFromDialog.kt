/*
 * Supplies the view model store of the dialog's host activity; invoking it before the dialog is
 * attached throws.
 */
package com.lansaren.android.structure

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreFromDialog(
    private val fragment: DialogFragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
