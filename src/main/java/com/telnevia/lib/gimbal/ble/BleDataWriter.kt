/*
 * Sends byte writes to connected BLE devices as EasyBLE write requests that share one mutable
 * WriteOptions. The package size and delay setters rebuild the options from a builder seeded with
 * the current values, so each change keeps the other settings. The two plain write overloads take
 * no callback. The DataWriter override wraps its BoolCallback, so success or failure reaches the
 * caller and is also broadcast to Gimbal observers as a named method call. A device with no
 * connection is skipped without any error.
 */
package com.telnevia.lib.gimbal.ble

import androidx.annotation.Keep
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.ble.callback.WriteCharacteristicCallback
import cn.wandersnail.commons.poster.MethodInfo
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.callback.BoolCallback
import com.telnevia.lib.gimbal.transport.DataWriter
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.UUID

@Keep
open class BleDataWriter : DataWriter {
    /**
     * Read when each request is built, so a change affects only writes made after it.
     */
    var writeOptions: WriteOptions = WriteOptions.Builder().build()
    /**
     * Returns a new builder on every access, seeded with all five current fields. Changing one
     * field and building therefore replaces writeOptions without losing the rest.
     */
    val writeOptionsBuilder: WriteOptions.Builder
        get() = WriteOptions.Builder()
            .setPackageWriteDelayMillis(writeOptions.packageWriteDelayMillis)
            .setRequestWriteDelayMillis(writeOptions.requestWriteDelayMillis)
            .setWriteType(writeOptions.writeType)
            .setPackageSize(writeOptions.packageSize)
            .setWaitWriteResult(writeOptions.isWaitWriteResult)

    /**
     * Restores the defaults of WriteOptions.Builder, discarding any package size or delay set
     * earlier.
     */
    fun resetWriteOptions() {
        writeOptions = WriteOptions.Builder().build()
    }

    override fun setPackageSize(packageSize: Int) {
        writeOptions = writeOptionsBuilder.setPackageSize(packageSize).build()
    }

    override fun setPackageWriteDelayMillis(delayMillis: Int) {
        writeOptions = writeOptionsBuilder.setPackageWriteDelayMillis(delayMillis).build()
    }

    /**
     * Writes to an explicit service and characteristic, for targets the UUID registry does not
     * map.
     */
    fun write(
        requestTag: String,
        device: BleDevice?,
        service: UUID,
        characteristic: UUID,
        vararg data: Byte
    ) {
        val builder = RequestBuilderFactory()
            .getWriteCharacteristicBuilder(service, characteristic, data)
            .setTag(requestTag)
            .setWriteOptions(writeOptions)
        EasyBLE.getInstance().getConnection(device)?.execute(builder.build())
    }

    fun write(
        requestTag: String,
        device: BleDevice?,
        vararg data: Byte
    ) {
        // Uses the registry's read UUID for the device as the service and its indicate UUID as the
        // characteristic.
        val builder = RequestBuilderFactory()
            .getWriteCharacteristicBuilder(
                BleUuidRegistry.instance.getReadUuid(device),
                BleUuidRegistry.instance.getIndicateUuid(device),
                data
            )
            .setTag(requestTag)
            .setWriteOptions(writeOptions)
        EasyBLE.getInstance().getConnection(device)?.execute(builder.build())
    }

    override fun write(tag: String, device: GimbalDevice, data: ByteArray, callback: BoolCallback) {
        // Requires a BleDevice; any other GimbalDevice makes the cast throw before a request is
        // built.
        val builder = RequestBuilderFactory()
            .getWriteCharacteristicBuilder(
                BleUuidRegistry.instance.getReadUuid(device as BleDevice),
                BleUuidRegistry.instance.getIndicateUuid(device),
                data
            )
            .setTag(tag)
            .setCallback(WriteCallbackAdapter(callback))
            .setWriteOptions(writeOptions)
        // If the device has no connection, nothing is sent and the callback is never invoked.
        EasyBLE.getInstance().getConnection(device)?.execute(builder.build())
    }

    /**
     * Forwards the EasyBLE write outcome both to the caller's BoolCallback and to Gimbal
     * observers.
     */
    internal class WriteCallbackAdapter(private val callback: BoolCallback) :
        WriteCharacteristicCallback {
        /**
         * The caller's callback runs first; then observers get onCharacteristicWrite with the
         * request and the written bytes.
         */
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            callback.onCall(true)
            Gimbal.instance.notifyObservers(
                MethodInfo(
                    "onCharacteristicWrite", arrayOf(
                        MethodInfo.Parameter(Request::class.java, request),
                        MethodInfo.Parameter(ByteArray::class.java, value)

                    )
                )
            )
        }

        /**
         * Reports false to the caller, then passes the status to observers as a primitive int
         * parameter along with the request and the value.
         */
        override fun onRequestFailed(request: Request, status: Int, value: Any?) {
            callback.onCall(false)
            Gimbal.instance.notifyObservers(
                MethodInfo(
                    "onRequestFailed", arrayOf(
                        MethodInfo.Parameter(Request::class.java, request),
                        MethodInfo.Parameter(Int::class.javaPrimitiveType!!, status),
                        MethodInfo.Parameter(Any::class.java, value)
                    )
                )
            )
        }
    }
}
