/*
 * Error with an integer code; ModuleServer uses -1001 for failed lookups.
 */
package com.lansaren.android.module

data class ModuleException(
    val code: Int,
    val msg: String,
    val throwable: Throwable? = null
) : Throwable(msg)
