package com.lansaren.android.utils

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.lansaren.android.base.RsBase

object OSUtils {

    /**
     * For example "Android 13".
     */
    @JvmStatic
    fun getOsVersion(): String = "Android ${Build.VERSION.RELEASE}"

    /**
     * Brand and model, for example "Xiaomi 2201123C".
     */
    @JvmStatic
    fun getDeviceName(): String = "${Build.BRAND} ${Build.MODEL}"

    /**
     * The ANDROID_ID of this app on this device, "" when unavailable.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceUid(): String =
        Settings.Secure.getString(RsBase.application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
