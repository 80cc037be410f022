/*
 * Mutable Wi-Fi SSID and password pair; as a data class it compares by value.
 */
package com.lansaren.module_device_manage.poincare

data class NetWork(var ssid: String, var password: String)
