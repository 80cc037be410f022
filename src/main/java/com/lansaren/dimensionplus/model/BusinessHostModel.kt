/*
 * Gson model holding a list of host entries read from the domain key, each with region, client and
 * gateway host strings.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class BusinessHostModel {
    @SerializedName("domain")
    var domain: List<HostModel> = ArrayList()

    class HostModel {
        // Private setters let Gson fill these by reflection while other code can only read them.
        @SerializedName("region")
        var regionHost: String = ""
            private set

        @SerializedName("client")
        var clientHost: String = ""
            private set

        @SerializedName("gateway")
        var gatewayHost: String = ""
            private set
    }
}
