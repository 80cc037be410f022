/*
 * Streams a point cloud from a device over a WebSocket at a fixed address and stores the points on
 * disk. connect() opens the socket and sends a SendPointCloud request. Each binary frame is
 * decoded as a run of length-prefixed msgpack maps, and the XYZ points are appended as
 * little-endian floats to a per-project, per-scan data file. setProjectScan must supply both ids
 * first; while either is empty, frames are decoded and then dropped. When the device reports a
 * total count, uploadState records whether at least 97% of the points arrived.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.ProjectFileManager
import java.io.EOFException
import java.net.ConnectException
import java.net.ProtocolException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import org.msgpack.core.MessagePack
import org.msgpack.core.MessageUnpacker
import org.msgpack.value.Value

internal class GaloisWs {
    private var httpClient: OkHttpClient? = OkHttpClient.Builder().build()
    /**
     * The current socket. While it is non-null, connect() returns early, and onFailure compares
     * against it by identity.
     */
    private var webSocket: WebSocket? = null
    private var projectId: String = ""
    private var scanId: String = ""
    /**
     * Running total of points saved since the last setProjectScan, clearSession or clearCache; it
     * is compared against the device's reported total.
     */
    private var pointCount = 0
    /**
     * null means no verdict yet; 0 means too few points arrived (clearCache also sets 0); 1 means
     * enough arrived.
     */
    var uploadState: Int? = null
        private set

    private val webSocketListener: WebSocketListener? =
        object : WebSocketListener() {
            override fun onClosed(
                webSocket: WebSocket,
                code: Int,
                reason: String
            ) {
                super.onClosed(webSocket, code, reason)
                RsLog.logDefault("GaloisWs onClosed, code=$code, reason=$reason")
            }

            override fun onClosing(
                webSocket: WebSocket,
                code: Int,
                reason: String
            ) {
                super.onClosing(webSocket, code, reason)
                RsLog.logDefault("GaloisWs onClosing, code=$code, reason=$reason")
            }

            override fun onFailure(
                webSocket: WebSocket,
                t: Throwable,
                response: Response?
            ) {
                super.onFailure(webSocket, t, response)
                RsLog.logDefault("GaloisWs onFailure, Throwable=$t, response=$response")

                // These failures stop here without reconnecting. The failed socket stays in
                // webSocket, so connect() does nothing until release() clears it.
                when (t) {
                    is EOFException,
                    is ProtocolException,
                    is ConnectException -> {
                        return
                    }
                }

                // Only a failure of the current socket triggers a reconnect, so a late failure
                // from a replaced socket cannot open a second connection.
                if (this@GaloisWs.webSocket !== webSocket) return
                val request: Request =
                    Request.Builder()
                        .apply {
                            header("User-Agent", "Android")
                            header("Lansaren-VR-Source", "Android")
                        }
                        .url("ws://10.10.0.1:80/stream/galois/v1").build()
                // The new socket reuses this same listener, and the stream request is sent again
                // because the new connection needs it.
                this@GaloisWs.webSocket = httpClient?.newWebSocket(request, this)
                requestPointCloud()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                RsLog.logDefault("GaloisWs onMessage text=$text")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                val points = ArrayList<Array<Double>>()
                var numbers: Int? = null
                var i = 0L
                // Each message is a 2-byte length prefix followed by a msgpack map
                while (i < bytes.size) {
                    // Skips the 2-byte prefix and hands the unpacker the rest of the frame; the
                    // prefix is not read. For maps of 20 and 30 bytes, i goes 0 → 22 → 54, which
                    // equals the frame size.
                    val arr: ByteArray = bytes.substring(i.toInt() + 2).toByteArray()
                    val unpacker: MessageUnpacker = MessagePack.newDefaultUnpacker(arr)
                    val value: Value = unpacker.unpackValue()
                    if (value.isMapValue) {
                        val messageJson = JSONObject(value.toJson())
                        if (!messageJson.isNull("XYZ")) {
                            val xyz = messageJson.getJSONArray("XYZ")
                            // The coordinates must decode as Double, otherwise the cast throws.
                            points.add(arrayOf(xyz.get(0) as Double, xyz.get(1) as Double, xyz.get(2) as Double))
                        } else if (!messageJson.isNull("E")) {
                            val error = messageJson.getJSONObject("E")
                            // Only an error entry with this Code carries the total point count, in
                            // Payload.Numbers.
                            if (error.getInt("Code") == 10001301) {
                                val payload = error.getJSONObject("Payload")
                                numbers = payload.getInt("Numbers")
                            }
                        }
                        i += 2 + unpacker.totalReadBytes
                    } else {
                        // A non-map value ends the frame, and any points already collected from
                        // this frame are not saved.
                        return
                    }
                }
                if (points.isNotEmpty() || numbers != null) {
                    savePoints(points, numbers)
                }
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                RsLog.logDefault("GaloisWs onOpen response=$response")
            }
        }

    fun connect() {
        if (webSocket != null) return
        RsLog.logDefault("GaloisWs new start")
        val request =
            Request.Builder()
                .apply {
                    header("User-Agent", "Android")
                    header("Lansaren-VR-Source", "Android")
                }
                .url("ws://10.10.0.1:80/stream/galois/v1").build()
        // Requests the stream right after creating the socket; OkHttp queues the message until the
        // connection opens.
        this.webSocket = httpClient?.newWebSocket(request, webSocketListener!!)
        requestPointCloud()
    }

    fun requestPointCloud(): Boolean {
        if (webSocket == null) {
            RsLog.logDefault("GaloisWs requestSendPointCloud return false")
            return false
        }
        // Builds {"Request": {"String": "SendPointCloud", "Argument": {"On": true}}}.
        val packer = MessagePack.newDefaultBufferPacker()
        packer.packMapHeader(1)
        packer.packString("Request")
        packer.packMapHeader(2)
        packer.packString("String")
        packer.packString("SendPointCloud")
        packer.packString("Argument")
        packer.packMapHeader(1)
        packer.packString("On")
        packer.packBoolean(true)
        packer.close()
        // Frame layout is a 2-byte big-endian body length followed by the body. A 40-byte body
        // gives the prefix 0x00 0x28 and a 42-byte frame.
        val length = packer.bufferSize + 2
        val arr = ByteArray(length)
        toBigEndianBytes(packer.bufferSize.toShort()).copyInto(arr)
        val byteArray = packer.toByteArray()
        byteArray.copyInto(arr, 2)
        val bytes = arr.toByteString(0, length)
        val success = webSocket?.send(bytes)
        RsLog.logDefault("GaloisWs requestSendPointCloud=$success")
        // A null socket or a rejected send both return false.
        return success ?: false
    }

    private fun toBigEndianBytes(value: Short): ByteArray {
        // High byte first; for example, 300 becomes 0x01, 0x2C.
        return byteArrayOf((value.toInt() ushr 8).toByte(), value.toByte())
    }

    private fun savePoints(points: List<Array<Double>>, numbers: Int?) {
        if (projectId.isEmpty() || scanId.isEmpty()) {
            return
        }
        val file = ProjectFileManager.getStreamPlyDataFile(projectId, scanId) ?: return
        // One 12-byte buffer is reused for every point: x, y and z floats go at offsets 0, 4 and
        // 8. It is appended once z is written, so each point takes 12 bytes in the file.
        val writer = ByteBuffer.allocate(12)
        writer.order(ByteOrder.LITTLE_ENDIAN)
        for (point in points) {
            for (i in 0..2) {
                writer.putFloat(4 * i, point[i].toFloat())
                if (i == 2) {
                    file.appendBytes(writer.array())
                }
            }
        }
        pointCount += points.size
        if (numbers != null) {
            // The threshold is 97%. With numbers = 1000, 970 points gives state 1, while 969 gives
            // state 0 and deletes the data file.
            if (pointCount < numbers * 0.97) {
                uploadState = 0
                if (file.exists()) {
                    file.delete()
                }
            } else {
                uploadState = 1
            }
        }
    }

    fun clearCache() {
        if (projectId.isEmpty() || scanId.isEmpty()) return
        // Runs only before any verdict. It sets uploadState to 0, so a repeat call returns early.
        // It deletes the GALOIS ply file, not the data file that savePoints writes.
        if (uploadState != null) {
            return
        }
        pointCount = 0
        uploadState = 0
        val file = ProjectFileManager.getStreamPlyFile(projectId, scanId, DeviceType.GALOIS)
        if (file != null) {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    fun clearProjectCache() {
        if (projectId.isNotEmpty() && scanId.isNotEmpty()) {
            val file = ProjectFileManager.getStreamPlyFile(projectId, scanId, DeviceType.GALOIS)
            if (file != null) {
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        // Clearing scanId means later frames are dropped until setProjectScan is called again.
        clearSession()
    }

    /**
     * Starts a new count and clears any verdict; streamed points are kept only after this call.
     */
    fun setProjectScan(projectId: String, scanId: String) {
        this.projectId = projectId
        this.scanId = scanId
        pointCount = 0
        uploadState = null
    }

    fun clearSession() {
        // projectId is kept; clearing scanId alone is enough to stop savePoints.
        scanId = ""
        pointCount = 0
        uploadState = null
    }

    fun reset() {
        clearSession()
    }

    /**
     * Closes the stream socket and clears the session; connect() opens a new one.
     */
    fun release() {
        // Closes with the normal-closure code. Setting webSocket to null lets connect() open a new
        // socket and stops a late onFailure from the old socket from reconnecting.
        webSocket?.close(1000, null)
        webSocket = null
        clearSession()
    }
}
