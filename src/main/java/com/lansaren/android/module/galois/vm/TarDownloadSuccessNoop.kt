/*
 * Do-nothing callable handed to sendUpdateScans by the download-success action.
 */
package com.lansaren.android.module.galois.vm

internal object TarDownloadSuccessNoop : () -> Unit {
    override fun invoke() = Unit
}
