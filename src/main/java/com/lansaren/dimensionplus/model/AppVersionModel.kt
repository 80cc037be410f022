package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

/**
 * The app version the gateway offers (getAppVersion). Property names are the JSON keys.
 * upgrade_type is "force", "guide" or anything else for no update; remind_times -1 means no limit.
 */
@Keep
class AppVersionModel {
    var id: String? = null
    var channel: String? = null
    var platform: String? = null
    var package_id: Int = 0
    var version: String? = null
    var title: String = ""
    var content: String = ""
    var content_url: String? = null
    var url: String? = null
    var min_version: String? = null
    var max_version: String? = null
    var is_grayscale: String? = null
    var upgrade_type: String? = null
    var file_url: String? = null
    var file_md5: String? = null
    var remind_times: Int = 0
}
