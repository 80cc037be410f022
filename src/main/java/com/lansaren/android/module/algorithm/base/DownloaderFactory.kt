/*
 * Supplies a new Downloader on each invoke, configured to run its tasks through its own new
 * OkHttpClient.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.utils.download.Downloader
import okhttp3.OkHttpClient

object DownloaderFactory : () -> Downloader {
    override fun invoke(): Downloader {
        return Downloader().apply {
            this.init(
                Downloader.Config().setTaskBuilder(
                    Downloader.OkHttpTaskBuilder().setClient(OkHttpClient())
                )
            )
        }
    }
}
