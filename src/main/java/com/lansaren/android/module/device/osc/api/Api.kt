/*
 * Declares Api as a singleton namespace holding a nested Commands singleton.
 */
package com.lansaren.android.module.device.osc.api

object Api {
    object Commands {

    }
}
