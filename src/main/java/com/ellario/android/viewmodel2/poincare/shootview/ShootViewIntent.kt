/*
 * Closed set of user actions that the shooting screen sends to its view model, from starting,
 * cancelling or exiting a shoot to close-up, preview, settings and RTK requests. Because the class
 * is sealed, a when over these intents can be exhaustive.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.annotation.Keep

import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.BaseIntent

@Keep
sealed class ShootViewIntent : BaseIntent() {
    object StartShoot : ShootViewIntent()
    object CancelShoot : ShootViewIntent()
    object ExitShoot : ShootViewIntent()
    object ShowAddPointControl : ShootViewIntent()
    object ShowCloseUp : ShootViewIntent()
    object ShowFeature : ShootViewIntent()


    /**
     * The protected constructor means that only code inside this class can construct it directly.
     */
    data class AddPointControl protected constructor(var pointControlModel: PointControlModel) : ShootViewIntent()
    object OpenPreview : ShootViewIntent()
    object OpenPlySetting : ShootViewIntent()
    object ShowDeviceInfo : ShootViewIntent()
    /**
     * Carries the requested RTK state as an explicit value instead of toggling the current one.
     */
    data class ChangeIsRtkOn(val isRtkOn: Boolean) : ShootViewIntent()
    object GenerateVr : ShootViewIntent()
    object OpenShootFile : ShootViewIntent()
    data class DeleteCloseUp(val deviceCloseupModel: DeviceCloseupModel) : ShootViewIntent()
    data class FullScreenCloseUp(val deviceCloseupModel: DeviceCloseupModel) : ShootViewIntent()
    /**
     * Carries the new dimension as a raw Int.
     */
    data class DimensionChange(val dimension: Int) : ShootViewIntent()
}
