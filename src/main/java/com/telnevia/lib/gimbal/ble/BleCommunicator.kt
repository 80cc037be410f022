/*
 * Adapts the EasyBLE library to the gimbal transport interfaces. Each instance creates its writer,
 * firmware requester, OTA updater factory and BLE config once and returns them unchanged.
 * initialize must run before connecting, because BleManager.connect and release both go through
 * EasyBLE.getInstance(). The first initialize builds EasyBLE with a low-latency scan, the device
 * creator, the logger and the given observable, and later calls reuse that instance. BleManager
 * and ConnectionObserver read the callback stored here, and the connection listener stored here is
 * whatever the callback's onConnectionCreated returned.
 */
package com.telnevia.lib.gimbal.ble

import android.app.Application
import android.bluetooth.le.ScanSettings
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScanConfiguration
import cn.wandersnail.ble.util.DefaultLogger
import cn.wandersnail.commons.observer.Observable
import com.telnevia.lib.gimbal.Config
import com.telnevia.lib.gimbal.ble.ota.GimbalUpdaterFactory
import com.telnevia.lib.gimbal.factory.UpdaterFactory
import com.telnevia.lib.gimbal.request.BleExternalRequester
import com.telnevia.lib.gimbal.transport.BleGattCommunicator
import com.telnevia.lib.gimbal.transport.Communicator
import com.telnevia.lib.gimbal.transport.ConnectionListener
import com.telnevia.lib.gimbal.transport.DataWriter
import com.telnevia.lib.gimbal.transport.GimbalDevice

class BleCommunicator : BleGattCommunicator {
    private var initialized = false
    val logger = DefaultLogger("BleCommunicator")
    private val bleDataWriter = BleDataWriter()
    private val bleRequester = BleFirmwareRequester()
    private val otaUpdaterFactory = GimbalUpdaterFactory()
    private var callback: Communicator.Callback? = null
    private val bleConfig = BleConfig()
    private var connectionListener: ConnectionListener? = null

    fun getCallback(): Communicator.Callback? = callback

    /**
     * BleManager sets this on every successful connect, possibly to null, and ConnectionObserver
     * reads it fresh at each event.
     */
    fun setConnectionListener(l: ConnectionListener?) {
        connectionListener = l
    }

    fun getConnectionListener(): ConnectionListener? = connectionListener

    fun getWriter(): BleDataWriter = bleDataWriter

    override fun config(): Config {
        return bleConfig
    }

    /**
     * Only BleDevice instances are connected; any other GimbalDevice is ignored without error or
     * return value.
     */
    override fun createAndConnect(device: GimbalDevice, autoReconnect: Boolean) {
        if (device is BleDevice) {
            BleManager.INSTANCE.connect(device, autoReconnect)
        }
    }

    override fun dataWriter(): DataWriter {
        return bleDataWriter
    }

    override fun externalRequester(): BleExternalRequester {
        return bleRequester
    }

    override fun initialize(application: Application, observable: Observable) {
        // The builder runs only on the first call. Later calls reinitialize the existing singleton
        // with the new application, and the observable passed then is not applied.
        val easyBle = if (initialized) {
            EasyBLE.getInstance()
        } else {
            val scanSettings = ScanSettings.Builder().also {
                it.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                it.build()
            }.build()
            val scanConfiguration = ScanConfiguration().also {
                it.setScanSettings(scanSettings)
                // A floor this low lets very weak advertisers through rather than filtering them
                // by signal strength.
                it.setRssiLowLimit(-130)
                it.setAcceptSysConnectedDevice(true)
                it.setOnlyAcceptBleDevice(true)
            }
            EasyBLE.getBuilder().also {
                // Every scan result passes through BleDeviceCreator, which decides whether a
                // device object is created for it.
                it.setDeviceCreator(BleDeviceCreator())
                it.setLogger(logger)
                it.setScanConfiguration(scanConfiguration)
                it.setObservable(observable)
            }.build()
        }
        easyBle.initialize(application)
        // The flag is set only after initialize returns, so a throwing initialize leaves the next
        // call on the builder path.
        initialized = true
    }

    override fun release() {
        // Callback and listener are dropped so later events reach no one. initialized stays true,
        // so a later initialize reuses the EasyBLE instance.
        EasyBLE.getInstance().release()
        callback = null
        connectionListener = null
    }

    override fun setCallback(callback: Communicator.Callback) {
        this.callback = callback
    }

    override fun setLogEnabled(enabled: Boolean) {
        logger.setEnabled(enabled)
    }

    override fun updaterFactory(): UpdaterFactory? {
        return otaUpdaterFactory
    }
}
