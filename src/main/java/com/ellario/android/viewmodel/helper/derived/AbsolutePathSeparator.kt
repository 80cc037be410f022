/*
 * Turns a file into its absolute path with a trailing comma.
 */
package com.ellario.android.viewmodel.helper.derived

import java.io.File

object AbsolutePathSeparator : (File) -> CharSequence {
    override fun invoke(it: File): CharSequence {
        return it.absolutePath + ","
    }
}
