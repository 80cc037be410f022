/*
 * Process-wide mutable holder for a base URL string and a shared header map.
 */
package com.lansaren.android.network

object Settings {

    var baseUrl: String = ""

    /**
     * 公共请求头
     */
    val headers = mutableMapOf<String, String>()
}
