/*
 * Wraps a DataWriter so that each write is reported to internal observers together with its
 * result, tag, device and data.
 */
package com.telnevia.lib.gimbal.transport.impl

import androidx.annotation.Keep
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.callback.BoolCallback
import com.telnevia.lib.gimbal.transport.DataWriter
import com.telnevia.lib.gimbal.transport.GimbalDevice

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
class DataWriterHolder(private val gimbal: Gimbal, private val writer: DataWriter) {
    fun getWriter(): DataWriter = writer

    fun write(tag: String, device: GimbalDevice?, vararg data: Byte) {
        // With a null device the write is dropped silently, with no callback and no dispatch.
        device ?: return
        writer.write(tag, device, data, BoolCallback {
            gimbal.internalObservable.dispatchDataWrite(it, tag, device, data)
        })
    }
}
