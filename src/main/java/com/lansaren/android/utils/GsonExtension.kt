/*
 * Converts values to and from JSON through one shared Gson instance.
 */
package com.lansaren.android.utils

import com.google.gson.Gson

private val gson = Gson()

fun Any?.toJson(): String {
    return gson.toJson(this)
}

fun <T> String.fromJson(clazz: Class<T>): T {
    return gson.fromJson(this, clazz)
}
