/*
 * A Runnable whose toString shows its label, which must be set before use.
 */
package com.lansaren.android.utils

abstract class RsRunnable : Runnable {
    lateinit var label: String

    override fun toString(): String {
        return "runnable($label)"
    }
}
