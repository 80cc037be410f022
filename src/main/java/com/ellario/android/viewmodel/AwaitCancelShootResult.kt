/*
 * Suspends until the model's cancel-shoot result is available by delegating to
 * GaloisDeviceModel.awaitCancelShootOf, and passes a null result through unchanged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.CancelShootResult

suspend fun awaitCancelShootResult(model: GaloisDeviceModel): CancelShootResult? {
    return GaloisDeviceModel.awaitCancelShootOf(model);
}
