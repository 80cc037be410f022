/*
 * Runnable wrapper invoking action, which must be assigned before run.
 */
package com.lansaren.android.net

private class RunOnMainAsync(
) : Runnable {
    lateinit var action: () -> Unit
    override fun run() {
        action()
    }
}
