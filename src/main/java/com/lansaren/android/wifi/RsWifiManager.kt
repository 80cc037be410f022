/*
 * Tracks the current Wi-Fi connection and scan results and passes them to RsWifiCallback
 * listeners. init records the starting connection, then registers a WifiMonitor whose broadcasts
 * feed onWifiChanged and a scan receiver that reports results. Both paths raise events on the
 * private callback object, which relays each one via postWrapped to the callbacks list.
 * currentConnectedWifi is the shared state that onWifiChanged compares against to choose between a
 * connect and a disconnect event.
 */
package com.lansaren.android.wifi

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Handler
import com.lansaren.android.copyList
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin

/**
 * init must run first, because connect, forceUpdateWifi and the receivers read lateinit fields
 * it sets.
 */
object RsWifiManager {

    private lateinit var application: Application
    private lateinit var wifiManager: WifiManager

    /**
     * Null means no connection is known; a model stored here holds the reported network name in
     * both fields, and only init and onWifiChanged change it.
     */
    var currentConnectedWifi: WifiDeviceModel? = null
        private set

    private val wifiMonitor = WifiMonitor()
    /**
     * A plain list that nothing in this object removes from, so a callback added twice receives
     * every event twice.
     */
    private val callbacks = mutableListOf<RsWifiCallback>()
    /**
     * Single relay for every event raised in this object: each method logs the event, then inside
     * postWrapped calls the same method on each entry of callbacks.copyList().
     */
    private val callback = object : RsWifiCallback {
        override fun onStartScan() {
            RsLog.logWifi("onStartScan")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onStartScan()
                }
            }
        }

        override fun onStopScan() {
            RsLog.logWifi("onStopScan")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onStopScan()
                }
            }
        }

        override fun onDeviceFound(wifiDeviceModels: List<WifiDeviceModel>) {
            RsLog.logWifi("onDeviceFound ${wifiDeviceModels.size}")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onDeviceFound(wifiDeviceModels)
                }
            }
        }

        override fun onConnected(wifiDeviceModel: WifiDeviceModel) {
            RsLog.logWifi("onConnected $wifiDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onConnected(wifiDeviceModel)
                }
            }
        }

        override fun onDisconnected(wifiDeviceModel: WifiDeviceModel) {
            RsLog.logWifi("onDisconnected $wifiDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onDisconnected(wifiDeviceModel)
                }
            }
        }
    }

    // 超过该时间后收到的扫描结果不再上报
    private var scanDeadline = System.currentTimeMillis() + 5000

    private lateinit var handler: Handler

    fun addCallback(callback: RsWifiCallback) {
        callbacks.add(callback)
    }

    fun init(application: Application) {
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(application)
        RsLog.logWifi("initRsWifi--------- $connectedWifiName")
        // A null name or one containing "unknown" both become an empty string, so the result is
        // never null and isNotEmpty can be checked directly.
        val currentConnectedWifiName =
            connectedWifiName?.run {
                if (this.contains("unknown")) {
                    ""
                } else {
                    this
                }
            } ?: ""
        if (currentConnectedWifiName.isNotEmpty()) {
            currentConnectedWifi =
                WifiDeviceModel(currentConnectedWifiName, currentConnectedWifiName)
        }
        // Handler() binds to the looper of the thread calling init, so init has to be called on a
        // thread that has one.
        handler = Handler()
        this.application = application
        this.wifiManager =
            application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Null intents are dropped; every other monitored broadcast, Bluetooth state and scan
        // results included, goes through onWifiChanged.
        wifiMonitor.register(application) {
            if (it != null) {
                onWifiChanged(it)
            }
        }
        application.registerReceiver(scanReceiver, scanFilter)
        // Raised last, after both receivers are registered, so listeners added before init learn
        // the starting network.
        currentConnectedWifi?.let {
            callback.onConnected(it)
        }
    }

    /**
     * Reads the live network name rather than the intent extras, so any action triggers a fresh
     * comparison with currentConnectedWifi.
     */
    private fun onWifiChanged(intent: Intent) {
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(application)
        RsLog.logWifi("onWifiChanged ${intent.action} wifiName = $connectedWifiName currentConnectedWifi = $currentConnectedWifi")
        val wifiName =
            connectedWifiName?.run {
                if (this.contains("unknown")) {
                    ""
                } else {
                    this
                }
            }
        // Only RSSI broadcasts can raise onConnected. Example: with current "A", an RSSI event
        // naming "B" stores and reports "B" without an onDisconnected for "A"; the same event
        // naming "A" reports nothing.
        if (intent.action == WifiManager.RSSI_CHANGED_ACTION) {
            if (currentConnectedWifi?.name != wifiName && !wifiName.isNullOrEmpty()) {
                currentConnectedWifi =
                    WifiDeviceModel(wifiName, wifiName)
                callback.onConnected(currentConnectedWifi!!)
            }
        }
        // Any action with a null or empty name clears a known connection; the model is handed to
        // listeners before the field is nulled, so the event still carries the old network.
        if (currentConnectedWifi != null && wifiName.isNullOrEmpty()) {
            callback.onDisconnected(currentConnectedWifi!!)
            currentConnectedWifi = null
        }
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            RsLog.logWifi("scanResultReceive ${intent?.action} ")
            // scanDeadline is computed once, when the object is first accessed, and nothing here
            // moves it, so results are forwarded only within 5000 ms of that moment; e.g. accessed
            // at t=1000 ms, a result at 6000 ms is sent, one at 6001 ms is only logged.
            if (System.currentTimeMillis() <= scanDeadline) {
                callback.onDeviceFound(
                    wifiManager.scanResults.map {
                        WifiDeviceModel(it.SSID, it.BSSID)
                    }
                )
            } else {
                RsLog.logWifi("scanResultReceive TimeOutOrStopped ${intent?.action} ")
            }
        }
    }
    /**
     * Initialized with the other properties on first access, so it is ready although it is
     * declared below init, which registers it.
     */
    private val scanFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

    /**
     * Success only invokes block; a connected event can come only later, from onWifiChanged. Every
     * false result is reported as PwdNotMatchException, and listeners get onDisconnected with a
     * model built from ssid in both fields.
     */
    fun connect(ssid: String, pwd: String, ipv4: String, block: ((RsException?) -> Unit)?) {
        RsLog.logWifi("connect $ssid *** $ipv4")
        NetWorkUtilKotlin.connectSpecificWifi(
            application,
            ssid,
            pwd,
            ipv4
        ) {
            RsLog.logWifi("connectSpecificWifi $it currentWifiName = ${NetWorkUtil.getConnectedWifiName(application)}")
            if (!it) {
                block?.invoke(PwdNotMatchException())
                callback.onDisconnected(WifiDeviceModel(ssid, ssid))
            } else {
                block?.invoke(null)
            }
        }
    }

    /**
     * Fakes an RSSI broadcast, the only action that lets onWifiChanged report a new connection, so
     * a network change is picked up without waiting for a real signal update.
     */
    fun forceUpdateWifi() {
        RsLog.logDefault("forceUpdateWifi")
        onWifiChanged(Intent(WifiManager.RSSI_CHANGED_ACTION))
    }
}
