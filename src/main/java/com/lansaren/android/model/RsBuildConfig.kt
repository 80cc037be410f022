package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * @property placeholder String?
 */
@Keep
data class RsBuildConfig(val placeholder: String? = null)
