package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Reply to a firmware upload; state holds one of the CommandConst state strings.
 */
@Keep
data class UploadOutput(val name: String, val state: String)
