/*
 * Bundles a download's key, seek position and local save path; every download message carries one.
 */
package com.lansaren.android.model

data class PoincareDownloadParam(val key: String, val seek: Long, val savePath: String)
