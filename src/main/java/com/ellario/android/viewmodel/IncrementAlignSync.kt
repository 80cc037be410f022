/*
 * Declares a suspend function whose body is empty, so calling it does nothing and returns.
 */
package com.ellario.android.viewmodel

suspend fun incrementAlignSync() {
}
