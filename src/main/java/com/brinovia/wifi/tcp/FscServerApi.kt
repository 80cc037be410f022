package com.brinovia.wifi.tcp

interface FscServerApi {
    /**
     * Callers that omit the port listen on 8080.
     */
    fun connect(port: Int = 8080)
    fun disconnect()
    fun send(data: ByteArray)
}
