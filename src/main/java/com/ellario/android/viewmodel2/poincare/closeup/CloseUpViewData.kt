/*
 * Holds the closeup bitmap; an assignment calls update only if the new value differs, by equals,
 * from the stored one.
 */
package com.ellario.android.viewmodel2.poincare.closeup

import android.graphics.Bitmap
import com.lansaren.android.structure.viewmodel.BaseViewData

class CloseUpViewData : BaseViewData() {
    var bitmap: Bitmap? = null
        set(value) {
            val notEqual = (value != field)
            field = value
            if (notEqual) (update())
        }
}
