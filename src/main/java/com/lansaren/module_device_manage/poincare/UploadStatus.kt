/*
 * Mutable record of one point's upload status and integer progress.
 */
package com.lansaren.module_device_manage.poincare

data class UploadStatus(var pointId: String, var status: String, var progress: Int)
