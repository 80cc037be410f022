/*
 * Holds the list screen's current page, starting at 1, and calls update only when an assignment
 * changes the value.
 */
package com.ellario.android.viewmodel2.closeup.list

import com.lansaren.android.structure.viewmodel.BaseViewState

class CloseupListViewState : BaseViewState() {
    var page: Int = 1
        set(value) {
            val notEqual = (value != field)
            field = value
            if (notEqual) update()
        }

    companion object {}
}
