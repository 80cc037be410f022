/*
 * Reports how a cancel ends: finished, cancelled, or failed with an RsException.
 */
package com.lansaren.android.device.galois2.listeners

import com.lansaren.android.model.RsException

interface CancelListener {
    fun onFinished()
    fun onCancelled()
    fun onFailure(exception: RsException)
}
