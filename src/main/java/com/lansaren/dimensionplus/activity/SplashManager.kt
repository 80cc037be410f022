/*
 * Caches one splash banner and picks its picture for the current device. refreshSplashBanner
 * fetches the banner, starts Glide downloads of the phone picture or of both pad pictures, and
 * stores the banner as JSON in SharedPreferences under a fixed key. getAvailableSplash later reads
 * that JSON, chooses a URL by device type and orientation, and returns it only when Glide can
 * serve the file from its disk cache. resetSplashBanner removes the stored JSON.
 */
package com.lansaren.dimensionplus.activity

import androidx.annotation.WorkerThread
import com.bumptech.glide.Glide
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.dimensionplus.model.SplashBannerResult
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.user.UserCenter
import java.io.File

class SplashManager {

    data class SplashResult(
        val picUrl: String,
        val jumpUrl: String?
    )

    companion object {

        // Returns the cached splash only if its picture is already in Glide's disk cache
        @WorkerThread
        fun getAvailableSplash(): SplashResult? {
            // A stored value that is not a String yields null, as does JSON that cannot be parsed.
            val savedString = SPUtils.get("kSplashSpKey", "") as? String ?: return null
            val result =
                JsonUtil.fromJson(savedString, SplashBannerResult::class.java)
                    ?: return null
            // The phone picture is the default. On a pad the current orientation replaces it, even
            // with null: a landscape pad whose pad_landscape is null gets null here and returns no
            // splash, though phone is set.
            var picUrl: String? = result.picture_adaptation?.phone
            if (ScreenUtils.isPad()) {
                picUrl =
                    if (ScreenUtils.isPortrait()) result.picture_adaptation?.pad_portrait else result.picture_adaptation?.pad_landscape
            }
            if (picUrl.isNullOrBlank()) {
                return null
            }
            // onlyRetrieveFromCache(true) makes Glide fail instead of downloading, so a cache miss
            // throws and ends in null. get() blocks until Glide answers, which is why this must
            // run off the main thread.
            val exists = try {
                val file: File = Glide.with(RsBase.instance.application)
                    .downloadOnly()
                    .load(picUrl)
                    .onlyRetrieveFromCache(true)
                    .submit().get()
                file.exists()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            if (!exists) {
                return null
            }
            return SplashResult(picUrl, result.url)
        }

        fun refreshSplashBanner() {
            DataRepository.instance.request(
                DataRepository.instance.api().getSplashBanner(UserCenter.getInstance().userId)
            ) {
                // On error the failure is only logged, and any banner saved earlier stays in
                // place.
                if (it.error != null) {
                    RsLog.logDefault("获取 Splash Banner 列表失败，errCode=${it.error.code}，msg=${it.error.message}")
                } else if (it.data?.picture_adaptation != null) {
                    // A pad fetches both orientations because getAvailableSplash picks one by the
                    // orientation at read time.
                    if (!ScreenUtils.isPad()) {
                        val url = it.data.picture_adaptation?.phone
                        if (!url.isNullOrBlank()) {
                            Glide.with(RsBase.instance.application)
                                .downloadOnly()
                                .load(url)
                                .submit()
                        }
                    } else {
                        val portraitUrl = it.data.picture_adaptation?.pad_portrait
                        if (!portraitUrl.isNullOrBlank()) {
                            Glide.with(RsBase.instance.application)
                                .downloadOnly()
                                .load(portraitUrl)
                                .submit()
                        }
                        val landscapeUrl = it.data.picture_adaptation?.pad_landscape
                        if (!landscapeUrl.isNullOrBlank()) {
                            Glide.with(RsBase.instance.application)
                                .downloadOnly()
                                .load(landscapeUrl)
                                .submit()
                        }
                    }
                    // The JSON is saved while the downloads may still be running.
                    // getAvailableSplash's cache check covers that gap by returning null until the
                    // picture is on disk.
                    SPUtils.put("kSplashSpKey", JsonUtil.toJson(it.data))
                }
            }
        }

        fun resetSplashBanner() {
            SPUtils.remove("kSplashSpKey")
        }
    }
}
