/*
 * Bundles a project and scan ID with a status, a duration and an optional failure reason.
 */
package com.lansaren.android.model

data class ShootBZipResult(
    var projectId: String,
    var scanID: String,
    var status: Int,
    var duration: Long,
    var fail_reason: String?,
)
