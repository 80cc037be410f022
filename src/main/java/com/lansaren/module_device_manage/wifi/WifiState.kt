package com.lansaren.module_device_manage.wifi

import android.net.wifi.SupplicantState

/**
 * The setter latches associated on ASSOCIATING or ASSOCIATED and handshakeDone on
 * FOUR_WAY_HANDSHAKE; neither flag is reset and connected is never set here.
 */
class WifiState {
    var handshakeDone = false

    var associated = false

    var connected = false

    var supplicantState = SupplicantState.DISCONNECTED
        set(value) {
            field = value
            if (field == SupplicantState.ASSOCIATED || field == SupplicantState.ASSOCIATING) {
                associated = true
            } else if (field == SupplicantState.FOUR_WAY_HANDSHAKE) {
                handshakeDone = true
            }
        }
}
