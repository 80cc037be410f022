/*
 * Holds a response with an integer code, an optional DeviceData payload and an optional message.
 */
package com.brinovia.network.bean

class Devices  (
    var code : Int = 0,
    var data : DeviceData? = null,
    var msg  : String? = null
)
