/*
 * Immutable bundle of a LogPageType plus optional ids and error texts; any omitted argument
 * defaults to an empty string.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class DeviceConnectLogParam(
    val pageType: LogPageType,
    val projectId: String? = "",
    val offlineId: String? = "",
    val scanId: String? = "",
    val errorGroup: String? = "",
    val errorDetail: String? = ""
)
