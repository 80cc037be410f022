/*
 * Runnable running action, then counting down latch even on exception; both must be assigned
 * first.
 */
package com.lansaren.android.net

import java.util.concurrent.CountDownLatch

private class RunOnMainSync(
) : Runnable {
    lateinit var action: () -> Unit
    lateinit var latch: CountDownLatch
    override fun run() {
        try {
            action()
        } finally {
            latch.countDown()
        }
    }
}
