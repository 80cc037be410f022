/*
 * Contract for a TCP client that opens, closes and writes to one connection.
 */
package com.brinovia.wifi.tcp

interface FscClientApi {
    fun connect(host: String, port: Int, extra: Int)
    fun disconnect()
    fun send(data: ByteArray)
}
