/*
 * Keeps one process-wide wrapper around LocationManager. newInstance builds it from the context's
 * location service the first time and reuses it afterwards. Construction registers a GPS listener
 * whose callbacks only log. getLastLocation returns the GPS provider's last known fix, or null
 * when fine location permission is missing or no fix is known.
 */
package com.lansaren.dimensionplus.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.lansaren.android.log.RsLog
import com.calroto.android.permission.RsPermission

/**
 * Suppresses the missing-permission lint for the location calls; the only permission check here is
 * in getLastLocation.
 */
@SuppressLint("MissingPermission")
class GPSLocationUtils(locationManager: LocationManager) {


    private var locationManager: LocationManager? = null

    init {
        this.locationManager = locationManager

        // If GPS is disabled when the instance is built, this instance never registers a listener,
        // and any exception is only logged.
        try {
            //如果gps可用
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                RsLog.logDefault("请求监听GPS")
                // 1000L is the minimum interval in milliseconds and 0F the minimum distance in
                // metres, so updates are not filtered by movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0F,
                    object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            RsLog.logDefault("GPS监听到位置变化：$location")
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                            RsLog.logDefault("GPS监听到状态变化：$provider $status")
                        }

                        override fun onProviderEnabled(provider: String) {
                            RsLog.logDefault("GPS监听到启用：$provider")
                        }

                        override fun onProviderDisabled(provider: String) {
                            RsLog.logDefault("GPS监听到禁用：$provider")
                        }
                    })
            } else {
                RsLog.logDefault("无法监听GPS，isProviderEnabled=false")
            }
        } catch (e: Exception) {
            RsLog.logError("请求监听GPS异常：$e")
        }

    }

    fun getLastLocation(activity: Activity): Location? {
        var location: Location? = null
        if (RsPermission.getRuntime(activity)
                .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            // locationManager is assigned in init before any call, so the !! holds.
            location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }
        return location
    }
    companion object {


        var mInstance: GPSLocationUtils? = null

        fun newInstance(context: Context): GPSLocationUtils {
            // Later calls ignore their context and return the first instance built.
            return mInstance ?: run {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                mInstance = GPSLocationUtils(locationManager)
                mInstance!!
            }
        }
    }
}
