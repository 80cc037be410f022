/*
 * Abstract hook that maps a list of ids to upload statuses and may throw.
 */
package com.lansaren.module_device_manage.poincare

abstract class Dependency {
    @Throws(Throwable::class)
    abstract fun queryUploadStatus(
       ids:List<String>
    ): List<UploadStatus>
}
