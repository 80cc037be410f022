/*
 * Holds three axis offsets and two flags. Each setter stores the new value but calls the inherited
 * update() only when the value differs from the old one, so repeating an identical write does not
 * call update().
 */
package com.ellario.android.viewmodel2.align.manual

import com.lansaren.android.structure.viewmodel.BaseViewData

class ManualAlignViewData : BaseViewData() {


    var xOffset: Double = 0.0
        set(value) {
            // The comparison must run before the assignment, because afterwards field already
            // equals value. For example, setting xOffset to 1.5 twice calls update() once.
            val isUpdate = value != field
            field = value
            if (isUpdate) {
                update()
            }
        }

    var yOffset: Double = 0.0
        set(value) {
            val isUpdate = value != field
            field = value
            if (isUpdate) {
                update()
            }
        }

    var zOffset: Double = 0.0
        set(value) {
            val isUpdate = value != field
            field = value
            if (isUpdate) {
                update()
            }
        }

    var isLeftDimension: Boolean = true
        set(value) {
            val isUpdate = value != field
            field = value
            if (isUpdate) {
                update()
            }
        }

    var isForceAlign: Boolean = true
        set(value) {
            val isUpdate = value != field
            field = value
            if (isUpdate) {
                update()
            }
        }
}
