/*
 * Bridges transport events into Gimbal. It registers each new connection by device id and returns
 * a listener bound to that device. It routes received bytes to the device's parser and then to
 * internal observers. It merges loaded properties into the shared properties holder.
 */
package com.telnevia.lib.gimbal.transport.impl

import androidx.core.util.putAll
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.property.PropertiesHolder
import com.telnevia.lib.gimbal.transport.Communicator
import com.telnevia.lib.gimbal.transport.ConnectionListener
import com.telnevia.lib.gimbal.transport.GimbalConnection
import com.telnevia.lib.gimbal.transport.GimbalDevice

class CommunicatorCallbackImpl(private val gimbal: Gimbal) : Communicator.Callback {
    override fun onConnectionCreated(connection: GimbalConnection): ConnectionListener {
        // A later connection with the same device id replaces the earlier entry in the map.
        gimbal.connectionMap[connection.device.id] = connection
        return GimbalConnectionListener(gimbal, connection.device)
    }

    override fun onDataReceive(device: GimbalDevice, data: ByteArray) {
        // The parser is looked up through the singleton, not the injected gimbal. If none exists,
        // the data still reaches observers on the next line.
        Gimbal.getInstance().getParser(device)?.postData(data)
        gimbal.internalObservable.dispatchDataReceive(device, data)
    }

    override fun onPropertiesLoaded(holder: PropertiesHolder) {
        gimbal.propertiesHolder.version = holder.version
        // putAll adds new keys and overwrites matching ones, but keeps existing entries that the
        // loaded holder lacks.
        gimbal.propertiesHolder.propertiesMap.putAll(holder.propertiesMap)
        gimbal.propertiesHolder.autoShutdownReasons.putAll(holder.autoShutdownReasons)
    }

}
