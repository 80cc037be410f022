/*
 * Save and cancel are the only intents here, so a when over them can be exhaustive.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

import androidx.annotation.Keep

import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class FloorYHeightViewIntent : BaseIntent() {
    /**
     * Both intents are objects, so they carry no data.
     */
    object FloorYHeightSave : FloorYHeightViewIntent()
    object FloorYHeightCancel : FloorYHeightViewIntent()
}
