/*
 * Do-nothing callable handed to sendUpdateScans by the download-failure action.
 */
package com.lansaren.android.module.galois.vm

internal object TarDownloadFailNoop : () -> Unit {
    override fun invoke() = Unit
}
