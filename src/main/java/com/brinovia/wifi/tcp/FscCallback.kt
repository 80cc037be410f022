/*
 * Event hooks for a TCP link; empty default bodies let implementers override only what they need.
 */
package com.brinovia.wifi.tcp

interface FscCallback {

    fun connected() {}

    fun disconnected() {}

    fun packetReceived(text: String?, topic: String?, bytes: ByteArray?, tag: String?) {}

    fun readResponse(text: String?, topic: String?, bytes: ByteArray?, tag: String?) {}
}
