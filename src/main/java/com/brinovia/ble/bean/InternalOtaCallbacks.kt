/*
 * Handles the device's reply during an internal OTA handshake by checking fields parsed from the
 * reply string and, if they pass, binding the transfer service. If the model field differs from
 * moduleType or the version field is below dfuVersion, it reports progress 0 with a failure status
 * through the wrapper's central callbacks. It then disconnects and clears the wrapper's OTA
 * callbacks. When the DFU file needs a reconnect, binding is deferred to a background coroutine.
 * Replies shorter than 15 characters skip validation and bind immediately.
 */
package com.brinovia.ble.bean

import android.annotation.SuppressLint
import com.brinovia.ble.controler.FscBleCentralCallbacks
import com.brinovia.common.utils.MsgLogger
import com.brinovia.ota.utils.FileUtil
import com.brinovia.ota.utils.OtaUtils
import com.brinovia.ota.utils.XmodemUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InternalOtaCallbacks(private val moduleType: Int,
                           private val wrapper: BluetoothDeviceWrapper,
                           private val dfuVersion: Int) : FscBleCentralCallbacks {
    @SuppressLint("MissingPermission")
    override fun packetReceived(address: String?, strValue: String, extra: String?, bytes: ByteArray?) {
        MsgLogger.e("BLE internalOTA packetReceived strValue =>  $strValue")
        // Fields are fixed 4-character slices at offsets 3, 7 and 11, so at least 15 characters
        // are needed before any substring call.
        if (strValue.length >= 15) {
            // Characters 3 to 6 give the value compared against dfuVersion below.
            val stringToInt = FileUtil.stringToInt(strValue.substring(3, 7))
            val id = FileUtil.stringToInt(strValue.substring(7, 11))
            val stringToInt1 = FileUtil.stringToInt(strValue.substring(11, 15))
            MsgLogger.e(
                "BLE internalOTA  \u6A21\u5757\u578B\u53F7 => ${
                    FileUtil.stringToInt(
                        strValue.substring(
                            11,
                            15
                        )
                    )
                }"
            )
            // The model check runs first, so a reply with both a wrong model and a low version
            // reports only VERIFY_MODEL_FAILED.
            if (stringToInt1 != moduleType) {
                MsgLogger.e(
                    "BLE internalOTA => \u6A21\u5757\u578B\u53F7\u4E0D\u7B26"
                )
                wrapper.mFscBleCentralCallbacks.otaProgressUpdate(
                    wrapper.mAddress,
                    0f,
                    XmodemUtils.OTA_STATUS_VERIFY_MODEL_FAILED
                )
                wrapper.disconnect()
                wrapper.mOTACallbacks = null;
                // Returning skips the bindService call at the end, so no transfer starts after a
                // failed check.
                return
            } else if (stringToInt < this.dfuVersion) {
                MsgLogger.e("BLE internalOTA => App\u7248\u672C\u8FC7\u4F4E")
                wrapper.mFscBleCentralCallbacks.otaProgressUpdate(
                    wrapper.mAddress,
                    0f,
                    XmodemUtils.OTA_STATUS_VERIFY_APP_VERSION_FAILED
                )
                wrapper.disconnect()
                wrapper.mOTACallbacks = null;
                return
            } else {
                // GlobalScope ties this coroutine to no lifecycle: it waits 3 s, reconnects the
                // existing GATT only if the link is down, waits 2 s more, then binds.
                if (OtaUtils.needsReconnect(wrapper.mDfuFile)) {
                    GlobalScope.launch {
                        delay(3000)
                        if (!wrapper.mIsConnect) {
                            wrapper.mBluetoothGatt.connect()
                            delay(2000)
                        }
                        wrapper.bindService()
                    }
                    // The early return keeps bindService below from running before the delayed
                    // reconnect path.
                    return
                }
            }
        }
        // Reached for short replies and for valid replies whose file needs no reconnect.
        wrapper.bindService()
    }

}
