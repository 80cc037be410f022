/*
 * Minimal command reply holding only the command name and its state text.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class CommonCommandOutput(val name: String, val state: String)
