/*
 * Lists the closeup capture stages, each constant paired with a fixed string value.
 */
package com.ellario.android.viewmodel2.poincare.closeup

enum class CloseUpCaptureState(val value: String) {
    CAPTURE_IDLE("idle"),
    CAPTURE_SUCCESS("captureSuccess"),
    CAPTURE_FAILED("captureFailed"),
    CAPTURE_CAPTURING("capturing"),
    CAPTURE_DOWNLOAD("captureDownloading");
}
