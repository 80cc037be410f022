/*
 * Declares the closeup screen's intents as data-free singleton objects under a sealed BaseIntent
 * subclass, so handlers can match every case exhaustively with when.
 */
package com.ellario.android.viewmodel2.poincare.closeup

import androidx.annotation.Keep
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class CloseUpViewIntent : BaseIntent() {
    object CloseUpSave : CloseUpViewIntent()

    object CloseUpCancel : CloseUpViewIntent()

    object CloseUpShoot : CloseUpViewIntent()

    object CloseUpPageFinish : CloseUpViewIntent()

    object StartCloseUp : CloseUpViewIntent()
}
