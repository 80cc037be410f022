/*
 * A no-op callback that ignores the device API JSON response.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.DeviceApiJsonResponse

internal val ViewModelAvailableEmptyCallback: (DeviceApiJsonResponse) -> Unit = { }
