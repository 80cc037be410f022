/*
 * Wraps a WebSocket client: onOpen and onClose report true or false through openCloseCallback,
 * binary frames go to binaryCallback, and each text frame is answered with a running count. A
 * callback left null is skipped.
 */
package com.lansaren.android.device.poincare.utils

import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class DynamicPCConnect(serverUri: URI) : WebSocketClient(serverUri) {
    var openCloseCallback: ((Boolean) -> Unit)? = null
    var binaryCallback: ((ByteBuffer) -> Unit)? = null
    var messageCount: Float = 0.0f

    override fun onOpen(handshakedata: ServerHandshake) {
        println("opened connection")
        openCloseCallback?.invoke(true)
    }

    override fun onMessage(message: String) {
        println("received: $message")
        // The count rises by one per text frame, so the first reply carries 1.0 and the second
        // 2.0.
        messageCount += 1.0f
        val messageData: ByteBuffer = ByteBuffer.allocateDirect(4)
        messageData.putFloat(messageCount)
        // putFloat leaves the position at 4; rewinding to 0 makes send transmit all four bytes
        // rather than none.
        messageData.position(0)
        this.send(messageData)
    }

    override fun onMessage(bytes: ByteBuffer?) {
        super.onMessage(bytes)
        // Rewind so the callback reads from the start of the buffer.
        bytes?.position(0)
        if (bytes != null) {
            binaryCallback?.invoke(bytes)
        }
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        println("Connection closed by ${if (remote) "remote peer" else "us"} Code: $code Reason: $reason")
        openCloseCallback?.invoke(false)

    }

    override fun onError(ex: Exception) {
        ex.printStackTrace()
    }
}
