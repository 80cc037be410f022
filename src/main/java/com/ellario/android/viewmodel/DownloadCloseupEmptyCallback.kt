/*
 * Deferred action that reports failure, passing false and the stored name list unchanged to the
 * callback.
 */
package com.ellario.android.viewmodel

class DownloadCloseupEmptyCallback(
    private val callBack: (Boolean, List<String>) -> Unit,
    private val nameList: List<String>,
) : () -> Unit {

    override fun invoke() {
        callBack.invoke(false, nameList)
    }
}
