/*
 * Status query for a single command id, which may be null.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class CommandStatusInput(val id: String?)
