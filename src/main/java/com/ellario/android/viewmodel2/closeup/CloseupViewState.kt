/*
 * Holds the closeup screen's shooting position for the view model.
 */
package com.ellario.android.viewmodel2.closeup

import com.lansaren.android.structure.viewmodel.BaseViewState

class CloseupViewState() : BaseViewState() {
    companion object

    /**
     * It starts at -1 until ShootReady sets it to 0, and update() runs only when the value
     * changes.
     */
    var position: Int = -1
        set(value) {
            val needNotify = value != field
            field = value
            if (needNotify) {
                update()
            }
        }
}
