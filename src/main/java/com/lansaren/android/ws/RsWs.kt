/*
 * Keeps one process-wide WebSocket and sends text over it from a dedicated background thread.
 * setup stores the host and the callbacks that build the User-Agent and token, and callers then
 * post a message with what 10010 to handler, carrying the text in obj. The handler connects on
 * demand and blocks on a shared monitor until the listener reports open, close or failure. It
 * retries every three seconds until connected, then sends. The volatile connected flag and that
 * monitor are the only coordination between OkHttp's listener threads and the handler thread.
 */
package com.lansaren.android.ws

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import com.lansaren.android.log.RsLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * WebSocket 底层单例
 */
object RsWs {

    /**
     * Monitor that the handler thread waits on; every listener callback updates connected and then
     * calls notifyAll on it.
     */
    private val lock = Object()
    private var uaProvider: (() -> String)? = null
    private var tokenProvider: (() -> String)? = null
    private var host: String = ""
    @Volatile
    private var connected = false
    private var hostConfigured = false
    val handler: WsHandler
    private var webSocket: WebSocket? = null

    /**
     * The handler runs on its own looper thread, so the blocking connect-wait-retry loop never
     * stalls the caller, and queued messages are handled one at a time in order.
     */
    init {
        val handlerThread = HandlerThread("RsWs")
        handlerThread.start()
        handler = WsHandler(handlerThread.looper)
    }

    /**
     * Must run before any message is handled, because connect reads host and both callbacks.
     */
    fun setup(host: String, uaCallback: () -> String, tokenCallback: () -> String) {
        this.host = host
        this.hostConfigured = true
        this.tokenProvider = tokenCallback
        this.uaProvider = uaCallback
    }

    @Synchronized
    private fun connect() {

        // The callbacks run on every connect, so a reconnect picks up the current User-Agent and
        // token; without setup they fall back to Android and an empty token.
        val request = Request.Builder().apply {
            header("User-Agent", uaProvider?.invoke() ?: "Android")
            header("Lansaren-VR-Source", "Android")
            header("X-Lansaren-Token", tokenProvider?.invoke() ?: "")
        }
            .url(host)
            .build()


        webSocket = OkHttpClient.Builder()
            .build()
            .newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    super.onOpen(webSocket, response)
                    // Set before notifyAll so the woken handler sees true and leaves its retry
                    // loop.
                    connected = true
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)

                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    super.onMessage(webSocket, bytes)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    connected = false
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosing(webSocket, code, reason)
                    connected = false
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(webSocket, t, response)
                    RsLog.logFileOnly("rsWs onFailure ${Log.getStackTraceString(t)}")
                    connected = false
                    synchronized(lock) {
                        lock.notifyAll()
                    }
                }
            })
    }

    class WsHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            synchronized(lock) {
                try {
                    if (msg.what == 10010) {
                        while (!RsWs.connected) {
                            RsWs.connect()
                            // wait releases lock, so listener callbacks can enter
                            // synchronized(lock), and it returns after open, close or failure.
                            // Example: the first attempt fails, onFailure wakes it, the thread
                            // sleeps 3000 ms still holding lock, connects again, onOpen fires, the
                            // loop exits and the text is sent.
                            lock.wait()
                            if (!RsWs.connected) {
                                Thread.sleep(3000)
                            }
                        }
                        RsWs.webSocket?.send(msg.obj.toString())
                    }
                } catch (e: Exception) {
                    // Any exception, including an interrupt during wait or sleep, is only logged
                    // to file and the message is dropped without retry.
                    RsLog.logFileOnly("rsWs e = $e ${e.message}")
                } finally {
                    lock.notifyAll()
                }
            }
        }
    }
}
