/*
 * Holds an OkHttpClient supplied by the caller and has no behaviour of its own.
 */
package com.ellario.android.viewmodel.helper.derived

import okhttp3.OkHttpClient

class Downloader(
    val okHttpClient: OkHttpClient,
)
