/*
 * Implements DeviceManager for the phone itself, where most operations finish at once without
 * talking to hardware. Scan, listener and bind calls report success directly, and
 * getDeviceScanResults returns a set holding one entry that stands for the phone. The only state
 * kept between calls is a timestamp in shared preferences. connectWithHistory writes it under
 * "phoneTime" in "PhoneShootFile", and getDeviceScanResults reads it back as that entry's
 * modifyTime.
 */
package com.lansaren.module_device_manage.phone

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.utils.SPUtils
import com.lansaren.module_device_manage.DeviceHistoryCallback
import com.lansaren.module_device_manage.DeviceManager
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.R
import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo

class PhoneManagerImp : DeviceManager {
    /**
     * Reports success without scanning.
     */
    override fun startScan(): Boolean {
        return true
    }

    override fun stopScan(): Boolean {
        return true
    }

    /**
     * Returns a new empty set on each call, so this manager has no scan results to offer.
     */
    override fun getScanResults(): Set<ScanResultModel> {
        return mutableSetOf()
    }

    override fun addWifiStateListener(listener: WifiStateListener?) {

    }

    override fun connectWifi(device: ScanResultModel, wifiLogListener: WifiConnectListener) {
        wifiLogListener.onConnectSuccess(device)
        wifiLogListener.onConnectStarted(device)
    }

    override fun getConnectedDevice(): ScanResultModel? {
        TODO("Not yet implemented")
    }

    override fun getConnectionState(): WifiStateInfo {
        TODO("Not yet implemented")
    }

    /**
     * Echoes the given ssId to the callback at once; with a null callback nothing happens.
     */
    override fun disconnect(ssId: String, callback: DisconnectedCallback?) {
        callback?.onSuccess(ssId)
    }

    override fun addWifiListChangeListener(listener: WifiListChangeListener?): Boolean {
        return true
    }

    override fun getDeviceScanResults(userId: String): Set<ScanResultModel> {
        // Time of the last phone shoot, stored by connectWithHistory
        var time = 0L

        try {
            // The stored value goes through toString and then toLong. If that throws, the error is
            // logged and time stays 0, so with nothing stored the default 0L yields 0.
            time = SPUtils.get("phoneTime", 0L, "PhoneShootFile").toString()
                .toLong()
        } catch (e: Exception) {
            RsLog.logDefault("getHistoryDevicesUserID e = ${e.message}")
        }

        val models = arrayOf(
            ScanResultModel.ofName(
                RsBase.application.getString(R.string.phone)
            ).apply {
                // bssId carries the phone's device name rather than a network BSSID.
                bssId = OSUtils.getDeviceName()
                modifyTime = time
            }
        )
        // Spreads the one-element array into a read-only set with a single model.
        return setOf(*models)
    }

    override fun queryBindStatus(
        model: ScanResultModel?,
        deviceBindStatusListener: DeviceBindStatusListener
    ) {
        // Both arguments are null, so the listener gets no bind details.
        deviceBindStatusListener.onDeviceBindStatus(null, null)
    }

    override fun bindWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        // Reports success without storing anything; userId is not used.
        callback?.onResult(true)
    }

    override fun connectWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        // Epoch milliseconds are saved before the callback runs, so code in onResult already sees
        // the new time through getDeviceScanResults.
        SPUtils.put("phoneTime", System.currentTimeMillis(), "PhoneShootFile")
        callback?.onResult(true)
    }

}
