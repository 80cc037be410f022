/*
 * Serializable pair of a lens-cap state and a light value.
 */
package com.lansaren.android.device

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GaloisColorDepthCapStatus(
    val lensCapState: Boolean,
    val ligthValue: Double
): Serializable
