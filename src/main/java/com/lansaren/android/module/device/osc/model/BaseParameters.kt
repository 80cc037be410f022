/*
 * Empty open root type for parameter sets; @Keep protects it from shrinking.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
open class BaseParameters
