package com.lansaren.android.module.material.permission

import com.lansaren.android.log.RsLog

/**
 * Denied callback for the camera permission dialog of the close-up page. It only records the
 * refusal: the page itself closes from the dialog's dismiss callback when the camera stays denied.
 */
val cameraPermissionDeniedCallback: () -> Unit = {
    RsLog.logDefault("camera permission denied")
}
