/*
 * Streams an input stream to the device's output stream in packets of at most mMaximumPacketByte
 * bytes. It reports each packet and the running percentage through the callbacks, then waits
 * mSendInterval milliseconds before the next read. The loop ends at end of stream or when the
 * coroutine is cancelled, and no packet is sent while mPauseSend is set. An IOException closes the
 * socket, and use closes the stream in every case.
 */
package com.brinovia.spp.bean

import com.brinovia.common.utils.bytesToHex
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun BluetoothDeviceWrapper.streamSendCoroutine(stream: InputStream) {
    stream.use { inputStream ->
        val length = inputStream.available()
        var total = 0
        val cache = ByteArray(mMaximumPacketByte)
        try {
            var len = inputStream.read(cache)
            while (len != -1 && coroutineContext.isActive) {
                if (!mPauseSend || !coroutineContext.isActive) {
                    if (coroutineContext.isActive) {
                        total += len
                        val byteArray = cache.copyOf(len)
                        mFscSppCentralCallbacks.packetSend(mAddress, String(byteArray), bytesToHex(byteArray), byteArray)
                        // The percentage is measured against the size that available() reported at
                        // the start, so 250 bytes sent of 1000 gives 25.
                        mFscSppCentralCallbacks.sendPacketProgress(mAddress, (total.toFloat() / length.toFloat() * 100).toInt(), byteArray)

                        mOutputStream?.apply {
                            write(byteArray)
                            flush()
                        }

                        delay(mSendInterval.toLong())
                    }
                    len = inputStream.read(cache)
                }else{ //暂停
                    delay(0)
                }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            try {
                mSocket?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
