/*
 * A singleton that joins the communicator to EasyBLE connections and to shared Gimbal state.
 * plugCommunicatorIntoGimbal registers the communicator once and passes the bundled default
 * properties to the callback. loadProperties can later merge a newer file into Gimbal's property
 * holder. Each connect opens an EasyBLE connection with a fresh ConnectionObserver, records the
 * device, and stores the listener returned by the callback so observers can forward state changes.
 * getLatestDevice reports that device only while EasyBLE still lists a connection at the same
 * address.
 */
package com.telnevia.lib.gimbal.ble

import androidx.annotation.Keep
import androidx.core.util.putAll
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import com.telnevia.lib.gimbal.Gimbal
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

@Keep
class BleManager private constructor() {
    private val communicator = BleCommunicator()
    private val propertiesLoader = PropertiesLoader()
    private var connectedDevice: BleDevice? = null

    private fun createConfiguration(autoReconnect: Boolean): ConnectionConfiguration {
        return ConnectionConfiguration().also {
            it.setAutoReconnect(autoReconnect)
            it.setReconnectImmediatelyMaxTimes(0)
        }
    }

    /**
     * Returns true when EasyBLE hands back a connection object; only then are the device and
     * listener recorded. With no callback set, the listener becomes null.
     */
    fun connect(device: BleDevice, config: ConnectionConfiguration): Boolean {
        return EasyBLE.getInstance().connect(
            device,
            config,
            ConnectionObserver(communicator, device)
        )?.also {
            connectedDevice = device
            // The listener field is shared by every observer, so each connect redirects the events
            // of earlier connections to the newest listener as well.
            communicator.setConnectionListener(communicator.getCallback()?.onConnectionCreated(BleGimbalConnection(device)))
        } != null
    }

    /**
     * Same as the overload above, except that the configuration is built from the autoReconnect
     * flag with zero immediate reconnect attempts.
     */
    fun connect(device: BleDevice, autoReconnect: Boolean): Boolean {
        return EasyBLE.getInstance().connect(
            device,
            createConfiguration(autoReconnect),
            ConnectionObserver(communicator, device)
        )?.also {
            connectedDevice = device
            communicator.setConnectionListener(communicator.getCallback()?.onConnectionCreated(BleGimbalConnection(device)))
        } != null
    }

    fun getLatestDevice(): BleDevice? {
        if (connectedDevice != null) {
            EasyBLE.getInstance().connections.forEach {
                // Matching is by address against the live connections. Once the connection is gone
                // this returns null, even though connectedDevice is still set.
                if (connectedDevice!!.address == it.device.address) {
                    return connectedDevice
                }
            }
        }
        return null
    }

    fun getWriter(): BleDataWriter = communicator.getWriter()

    fun loadProperties(propertiesPath: String, force: Boolean = false): Boolean {
        var stream: InputStream? = null
        try {
            if (propertiesPath.startsWith("file:///android_asset/")) {
                stream = Gimbal.instance.context.assets.open(
                    propertiesPath.replace("file:///android_asset/", "")
                )
            } else {
                val file = File(propertiesPath)
                if (file.exists() && file.isFile) {
                    stream = FileInputStream(file)
                }
            }
        } catch (ignored: Exception) {
        }
        if (stream != null) {
            propertiesLoader.parseProperties(stream)?.let {
                val gimbal = Gimbal.instance
                // A newer version merges in, and force also applies an equal or older one. For
                // example, with holder version 3 and file version 2, the merge happens only when
                // force is true. putAll overwrites matching keys and keeps entries the file lacks.
                if (force || it.version > gimbal.propertiesHolder.version) {
                    gimbal.propertiesHolder.version = it.version
                    gimbal.propertiesHolder.propertiesMap.putAll(it.propertiesMap)
                    gimbal.propertiesHolder.autoShutdownReasons.putAll(it.autoShutdownReasons)
                    gimbal.propertiesHolder.default = false
                    return true
                }
            }
        }
        return false
    }

    /**
     * Throws IOException if the default asset is missing and RuntimeException if it cannot be
     * parsed. Either error occurs after plugCommunicator has already run.
     */
    @Throws(IOException::class)
    fun plugCommunicatorIntoGimbal() {
        val gimbal = Gimbal.instance
        if (!gimbal.isCommunicatorPlugged()) {
            gimbal.plugCommunicator(communicator)
            // 加载默认的properties
            gimbal.context.assets.open("default-gimbal-properties-ble.xml").also {
                Gimbal.instance.logger.log(3, "加载默认配置文件")
                val properties = propertiesLoader.parseProperties(it)
                    ?: throw RuntimeException("failed to load default-gimbal-properties-ble.xml under assets")
                // The parsed defaults go only to the callback, not into Gimbal's property holder,
                // so without a callback they are discarded.
                communicator.getCallback()?.onPropertiesLoaded(properties)
            }
        }
    }

    /**
     * Does nothing when the device has no connection. ConnectionObserver calls this with true
     * after service discovery, and onNotificationChanged then reports the data channel.
     */
    fun toggleNormalNotification(device: Device, enabled: Boolean) {
        EasyBLE.getInstance().getConnection(device)?.execute(
            RequestBuilderFactory().getSetNotificationBuilder(
                BleUuidRegistry.getNotifyUuid(device),
                BleUuidRegistry.getWriteUuid(device),
                enabled
            ).build()
        )
    }

    /**
     * Created when the class loads. createAndConnect on any BleCommunicator routes through this
     * instance and its own communicator.
     */
    companion object {
        @JvmField
        val INSTANCE = BleManager()
    }
}
