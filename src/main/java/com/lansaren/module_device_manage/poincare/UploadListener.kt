/*
 * Receives an id's averaged upload progress on each poll round.
 */
package com.lansaren.module_device_manage.poincare

interface UploadListener {
    fun onProgress(progress: Int)
}
