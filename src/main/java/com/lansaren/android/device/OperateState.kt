package com.lansaren.android.device

/**
 * Shoot-button state of a Galois; GaloisDeviceModel exposes it in its public LiveData.
 */
enum class OperateState {
    SHOOT_ENABLE, SHOOTING, CANCELING
}
