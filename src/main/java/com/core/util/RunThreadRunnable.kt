/*
 * Runnable that forwards run() to an optional callback and does nothing while the callback is
 * unset.
 */
package com.core.util

class RunThreadRunnable : Runnable {
    var callback: ThreadCallback? = null
    override fun run() {
        callback?.run()
    }
}
