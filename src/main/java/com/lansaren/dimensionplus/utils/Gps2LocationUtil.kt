/*
 * Turns a WGS84 coordinate into a place name through the API service, offering one suspending call
 * and one blocking call. Both remember the last coordinate asked about for getLastLocationText.
 * Neither throws: on failure each returns a placeholder LocationName with a 0.0, 0.0 coordinate.
 */
package com.lansaren.dimensionplus.utils

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.LocationName
import com.lansaren.android.model.LocationXY
import com.lansaren.dimensionplus.net.DataRepository

object Gps2LocationUtil {

    private var lastLocation: LocationXY? = null

    suspend fun getLocationSearch(locationXY: LocationXY): LocationName {
        // Recorded before the request, so it is kept even when the lookup fails.
        lastLocation = locationXY
        return try {
            val model = DataRepository.getApiService().gps2postion(
                locationXY.lat,
                locationXY.lng,
                "wgs84ll"
            ).await()
            if (model.isOk() && model.data != null) {
                model.data!!
            } else {
                // This suspending variant fills two name fields with a fixed text, while
                // getLocationNameSync leaves all fields empty.
                LocationName("未知位置", LocationXY(0.0, 0.0), "", "", "", "未知位置", "")
            }
        } catch (e: Exception) {
            RsLog.logDefault(e.toString())
            LocationName("未知位置", LocationXY(0.0, 0.0), "", "", "", "未知位置", "")
        }
    }

    fun getLocationNameSync(locationXY: LocationXY): LocationName {
        lastLocation = locationXY
        return try {
            // Failure is read from model.error here, not from isOk() as in the suspending variant.
            val model = DataRepository.fetchImmediate(
                DataRepository.getApiService().gps2postion2(
                    locationXY.lat,
                    locationXY.lng,
                    "wgs84ll"
                )
            )
            if (model.error != null) {
                RsLog.logDefault("getLocationSearch2 " + model.error)
                LocationName(
                    "",
                    LocationXY(0.0, 0.0),
                    "", "", "", "", ""
                )
            } else {
                model.data ?: LocationName(
                    "",
                    LocationXY(0.0, 0.0),
                    "", "", "", "", ""
                )
            }
        } catch (e: Exception) {
            RsLog.logDefault(e.toString())
            LocationName(
                "",
                LocationXY(0.0, 0.0),
                "", "", "", "", ""
            )
        }
    }

    /**
     * Longitude comes first: lat 31.2, lng 121.5 gives "121.5,31.2". The result is empty before
     * any lookup.
     */
    fun getLastLocationText(): String {
        return lastLocation?.let {
            "${it.lng},${it.lat}"
        } ?: ""
    }
}
