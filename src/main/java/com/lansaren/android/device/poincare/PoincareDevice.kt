package com.lansaren.android.device.poincare

/**
 * Declares no members, so implementing it requires no methods.
 */
interface PoincareDevice {

}
