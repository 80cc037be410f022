/*
 * An event with no fields, so only its type carries meaning; @Keep preserves it.
 */
package com.lansaren.dimensionplus.event

import androidx.annotation.Keep

@Keep
class OnDeleteProjectEvent(
)
