/*
 * Holds a timestamp as whole seconds plus nanoseconds, both starting at zero.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Time : Serializable {
    /**
     * sec : 1538823078
     * nsec : 957000000
     */
    var sec: Long = 0
    var nsec: Long = 0
}
