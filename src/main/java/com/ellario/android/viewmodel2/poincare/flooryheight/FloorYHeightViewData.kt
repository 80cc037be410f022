/*
 * Holds the view state for floor Y height: an editable flag, the floor list and the height.
 * Changing floors or height to a different value calls update(), but isEditable never does.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

import com.lansaren.android.structure.viewmodel.BaseViewData

class FloorYHeightViewData : BaseViewData() {
    var isEditable: Boolean = false
    var floors: List<FloorYModel> = listOf()
        set(value) {
            // Compared before assigning, so update() runs only on a real change. List equality
            // compares contents, so assigning an equal new list does nothing.
            val hasChanged = value != field
            field = value
            if (hasChanged) update()
        }
    var height: Float? = 0f
        set(value) {
            val hasChanged = value != field
            field = value
            if (hasChanged) update()
        }
}
