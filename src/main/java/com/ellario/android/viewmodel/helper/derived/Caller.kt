/*
 * Contract for running a block under a descriptive label.
 */
package com.ellario.android.viewmodel.helper.derived

interface Caller {
    fun run(description: String, block: () -> Unit)
}
