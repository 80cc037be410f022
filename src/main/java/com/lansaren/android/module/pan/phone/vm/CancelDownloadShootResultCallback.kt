/*
 * Accepts an optional ModuleException and ignores it, so invoking this callback has no effect.
 */
package com.lansaren.android.module.pan.phone.vm

import com.lansaren.android.module.ModuleException
import kotlin.jvm.functions.Function1

object CancelDownloadShootResultCallback : Function1<ModuleException?, Unit> {
    override fun invoke(e: ModuleException?) {

    }
}
