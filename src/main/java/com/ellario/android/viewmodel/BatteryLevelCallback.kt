/*
 * Turns a battery-level callback into a coroutine result by resuming the captured continuation
 * with the reported level.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.resumeIfActive
import kotlinx.coroutines.CancellableContinuation

internal class BatteryLevelCallback(private val con: CancellableContinuation<Int?>) : Function1<Int?, Unit>  {
    override operator fun invoke(integer: Int?) {
        // A null level is forwarded as-is, not treated as an error.
        this.con.resumeIfActive(integer)
    }

}
