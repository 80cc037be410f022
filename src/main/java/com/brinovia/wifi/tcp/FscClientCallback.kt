package com.brinovia.wifi.tcp

/**
 * Adds nothing; its events and defaults all come from FscCallback.
 */
interface FscClientCallback : FscCallback {
}
