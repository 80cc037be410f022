/*
 * Holds one Bundle in a data class that code shrinking must keep.
 */
package com.lansaren.android.capture

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class Payload(
    val data: Bundle
) {

}
