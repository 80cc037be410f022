/*
 * Lists the actions the closeup view sends to its view model. Each subtype is handled by one
 * branch of CloseupViewModel.handleIntent.
 */
package com.ellario.android.viewmodel2.closeup

import androidx.annotation.Keep
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class CloseupViewIntent : BaseIntent() {

    object ShootReady : CloseupViewIntent()

    data class ShootFinish(val result: CloseupShootResult?) : CloseupViewIntent()

    data class DigIntent(val result: CloseupModel?) : CloseupViewIntent()

    /**
     * The scan id is kept in the view data and later sent as scanID in the dig payload.
     */
    data class BindScanId(val scanId: String) : CloseupViewIntent()
}
