/*
 * A mutable holder of an enabled flag, a scan id and a timestamp. It is not a data class, so
 * equality is by reference.
 */
package com.lansaren.android.algorithm

class DLMResult(
    var isEnabled: Boolean,
    var scanId: String,
    var timestamp: Long,
)
