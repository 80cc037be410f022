/*
 * Creates a new ConnectDetailWindow from the port's context on every invocation, so callers never
 * share one window.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.dialogs.ConnectDetailWindow

class ConnectDetailWindowFactory(
    private val port: ShootFragPort
) : () -> ConnectDetailWindow {

    override fun invoke(): ConnectDetailWindow {
        return ConnectDetailWindow(port.requireContext()) // 实例化窗口
    }
}
