/*
 * Implements the device manager over the platform Wi-Fi service: devices are networks identified
 * by SSID, and scan results are collapsed into one model per SSID. A per-user history of models is
 * kept as a JSON list through SPUtils; connectWithHistory adds or refreshes an entry,
 * bindWithHistory removes one, and getDeviceScanResults reads the list back. Scan updates reach a
 * single stored listener, both at registration and on later refreshes. Several methods cast the
 * context to Activity, so those paths need an Activity context.
 */
package com.lansaren.module_device_manage.wifi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.module_device_manage.DeviceHistoryCallback
import com.lansaren.module_device_manage.DeviceManager
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo

class WifiDeviceManagerImp(private val context: Context) : DeviceManager,
    WifiListReceiver.WifiListReceiverListener {

    /**
     * Taken from the application context so the service does not hold the caller's Activity.
     */
    private var wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    private var listChangeListener: WifiListChangeListener? = null

    /**
     * Lazy, so the receiver is only created once a list listener is first added.
     */
    private val _wifiListReceiver by lazy {
        WifiListReceiver(this)
    }

    override fun connectWifi(device: ScanResultModel, listener: WifiConnectListener) {
        // SSIDs may be reported wrapped in quotes, compare them without
        val current =
            NetWorkUtil.getConnectedWifiName(RsBase.application)?.replace("\"", "")
        // Both sides have quotes stripped; a null current name never equals the device name and
        // takes the settings branch.
        if (current.equals(device.displayName.replace("\"", ""))) {
            listener.onConnectSuccess(device)
            listener.onConnectStarted(device)
        } else {
            // The phone is not joined to another network here; the user is sent to the system
            // Wi-Fi settings instead.
            NetWorkUtil.openWifiSettings(RsBase.application)
            listener.onConnectSuccess(device)
            listener.onConnectError("goto Settings", 400015)
        }
    }

    override fun disconnect(ssId: String, disconnectedCallback: DisconnectedCallback) {
        try {
            // Disconnect is only attempted below Android Q.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiManager.disconnect()
            }
        } catch (e: NoClassDefFoundError) {
            RsLog.logDefault("断开失败")
        } catch (e: Exception) {
            RsLog.logDefault("断开失败")
        }
        finally {
            // Runs in finally, so the callback reports success even when the call threw or was
            // skipped on Q and later.
            disconnectedCallback.onSuccess(ssId)
        }

    }

    override fun getDeviceScanResults(userId: String): MutableSet<ScanResultModel> {
        val ssidString: String = SPUtils.get(
            RsBase.application,
            userId,
            "",
            "device_list"
        ) as String
        RsLog.logDefault(ssidString)
        // No saved history for this user yields an empty, mutable set.
        if (ssidString.isEmpty()) {
            return hashSetOf()
        }
        val allDevice: MutableList<ScanResultModel> =
            JsonUtil.jsonToList(ssidString, ScanResultModel::class.java)
        return allDevice.toMutableSet()

    }

    override fun connectWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        val allDevice: MutableSet<ScanResultModel> =
            getDeviceScanResults(userId)
        // Entries are matched by display name, so each SSID keeps one history entry; for example,
        // reconnecting to "Cam-A" replaces its old entry with one stamped with the current time.
        allDevice.removeAll {
            it.displayName == device.displayName
        }
        device.modifyTime = System.currentTimeMillis()
        allDevice.add(device)
        val allDeviceString = JsonUtil.toJson(allDevice)
        // The whole list is rewritten under the user id, so the order is read, modify, then save.
        SPUtils.put(
            RsBase.application,
            userId,
            allDeviceString,
            "device_list"
        )

        callback?.onResult(true)
    }

    override fun getConnectedDevice(): ScanResultModel? {
        TODO("Not yet implemented")
    }

    override fun getConnectionState(): WifiStateInfo {
        val obj = WifiStateInfo()
        obj.connectWifiInfo = wifiManager.connectionInfo
        obj.wifiState = wifiManager.wifiState
        return obj
    }

    override fun addWifiListChangeListener(listener: WifiListChangeListener?): Boolean {
        _wifiListReceiver.register(context)
        this.listChangeListener = listener
        // The current cached results are pushed at once, so the listener does not have to wait for
        // the next broadcast.
        val scanResults = wifiManager.scanResults
        val data = scanResult2ScanResultModel(scanResults)
        listChangeListener?.onWifiListChanged(data)
        return true
    }

    override fun queryBindStatus(
        model: ScanResultModel?,
        deviceBindStatusListener: DeviceBindStatusListener
    ) {

        // Always answers with two nulls, whatever model is given.
        deviceBindStatusListener.onDeviceBindStatus(null, null)
    }

    override fun bindWithHistory(
        device: ScanResultModel,
        userId: String,
        callback: DeviceHistoryCallback?
    ) {
        val allDevice = getDeviceScanResults(userId)
        // The result is true only if an equal entry was present; the list is saved back either
        // way.
        val result = allDevice.remove(device)
        val allDeviceString = JsonUtil.toJson(allDevice)
        SPUtils.put(
            RsBase.application,
            userId,
            allDeviceString,
            "device_list"
        )
        callback?.onResult(result)
    }

    override fun refreshWifiList() {

        val scanResults = wifiManager.scanResults
        val data = scanResult2ScanResultModel(scanResults)
        // Nothing is delivered if no listener has been added.
        listChangeListener?.onWifiListChanged(data)

    }

    private fun hasLocationPermission(): Boolean {
        val permission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        return permission == PackageManager.PERMISSION_GRANTED
    }

    override fun addWifiStateListener(wifiStateListener: WifiStateListener?) {
        // Runs first on every call: it may open location settings and always asks for the location
        // and Wi-Fi permissions.
        ensureLocationEnabled()
        if (wifiManager.isWifiEnabled) {
            wifiStateListener?.onStateStarted()
            return
        }

        if (!hasLocationPermission()) {
            wifiStateListener?.onStateError("needRequestLocationPermission")
            return
        }

        // From Q on, the app opens the system connectivity panel and reports it through
        // onStateError; the listener gets no later success from this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
            (context as Activity).startActivityForResult(panelIntent, 0)
            wifiStateListener?.onStateError("ACTION_INTERNET_CONNECTIVITY")
        } else {
            // Below Q, Wi-Fi is switched on directly and reported as started.
            wifiManager.isWifiEnabled = true
            wifiStateListener?.onStateStarted()
        }
    }


    /**
     * Returns whether the GPS provider is on, even though the permission request is made in both
     * cases; request code 100 identifies that request in the Activity's result callback.
     */
    private fun ensureLocationEnabled(): Boolean {

        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps_enabled) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(intent)
        }

        ActivityCompat.requestPermissions(
            context as Activity,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            100
        )

        return gps_enabled
    }

    override fun startScan(): Boolean {
        return wifiManager.startScan()
    }

    override fun getScanResults(): Set<ScanResultModel> {
        val scanResults = wifiManager.scanResults
        return scanResult2ScanResultModel(scanResults)
    }

    /**
     * No scan is stopped; it only reports true.
     */
    override fun stopScan(): Boolean {
        return true
    }

    companion object {
        /**
         * Groups results by SSID, and results with a null or empty SSID are skipped. The first
         * result for a name supplies BSSID, level and frequency, with bssIdCount 0. Each later
         * result for the same name only increments the count, so three access points named "Home"
         * give one model with bssIdCount 2.
         */
        fun scanResult2ScanResultModel(scanResults: MutableList<ScanResult>): MutableSet<ScanResultModel> {
            return hashSetOf<ScanResultModel>().apply {

                scanResults.forEach { scanResult ->
                    if (scanResult.SSID.isNullOrEmpty())
                        return@forEach
                    val deviceModel = this.find { m ->
                        m.displayName == scanResult.SSID
                    }
                    if (deviceModel != null) {
                        deviceModel.bssIdCount++
                    } else {
                        this.add(
                            ScanResultModel(
                                displayName = scanResult.SSID,
                                bssId = scanResult.BSSID,
                                bssIdCount = 0,
                                RSSI = scanResult.level,
                                primaryFrequency = scanResult.frequency
                            )
                        )
                    }

                }
            }
        }
    }

}
