/*
 * A Runnable whose run method does nothing when it is executed.
 */
package com.lansaren.android.filetransfer.local

class LocalUploadTask : Runnable {
    override fun run() {

    }
}
