/*
 * Holds the closeup index, starting at -1, and calls update only when an assignment changes the
 * value.
 */
package com.ellario.android.viewmodel2.poincare.closeup

import com.lansaren.android.structure.viewmodel.BaseViewState

class CloseUpViewState : BaseViewState() {
    var index: Int = -1
        set(value) {
            val notEqual = (value != index)
            field = value
            if (notEqual) update()
        }

    companion object {}
}
