/*
 * Maps a device configuration document onto Kotlin objects. Each @SerializedName gives the
 * capitalized key for its field. WiFi holds access-point and station settings. AP is declared
 * non-null with empty-string defaults, while Station starts as an empty instance but may be null.
 * Connectivity, Battery and Upgrade declare no fields, so none of their contents are kept.
 */
package com.lansaren.module_device_manage.bluetooth.poincare

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class PoincareApConfigModel {
    @SerializedName("WiFi")
    var wifi: Wifi? = null
    @SerializedName("Connectivity")
    var connectivity: Connectivity? = null
    @SerializedName("Battery")
    var battery: Battery? = null

    @SerializedName("Upgrade")
    var upgrade: Upgrade? = null

    class Wifi {
        @SerializedName("AP")
        var ap: AP = AP()

        @SerializedName("Station")
        var station: Station? = Station()

        class AP {
            @SerializedName("SSID")
            var ssid: String = ""

            @SerializedName("Passphrase") // wifi password
            var passphrase: String = ""

            @SerializedName("IPv4")
            var ipv4: String = ""
        }

        class Station {
            @SerializedName("SSID")
            var ssid: String = ""

            @SerializedName("IPv4")
            var ipv4: String = ""
        }
    }

    class Connectivity

    class Battery

    class Upgrade
}
