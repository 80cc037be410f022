/*
 * Returns a new AppBackCheckTimer bound to the given fragment on every invocation.
 */
package com.lansaren.android.module.pan.fragments

class AppBackCheckTimerFactory(
    private val frag: PanShootFrag
) : () -> AppBackCheckTimer {
    override fun invoke(): AppBackCheckTimer {
        return AppBackCheckTimer(frag)
    }
}
