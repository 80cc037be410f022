/*
 * Strips scheme, host and port from a URL string, returning its path plus any "?query" and
 * "#fragment".
 */
package com.lansaren.android.filetransfer.cos

import java.net.URL

object UrlUtils {
    fun getPathQueryAndRef(urlString: String): String {
        val url = URL(urlString)
        return listOf(
            url.path,
            url.query?.let { "?$it" }.orEmpty(),
            url.ref?.let { "#$it" }.orEmpty()
        ).joinToString("")
    }
}
