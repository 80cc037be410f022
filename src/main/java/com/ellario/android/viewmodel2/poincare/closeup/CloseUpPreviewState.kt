/*
 * Lists the closeup preview stages, each constant carrying a fixed string value such as
 * "previewing".
 */
package com.ellario.android.viewmodel2.poincare.closeup

enum class CloseUpPreviewState(val value: String) {
    PREVIEW_IDLE("idle"),
    PREVIEW_STOPPED("previewStopped"),
    PREVIEW_STARTING("previewStarting"),
    PREVIEW_ERROR("previewError"),
    PREVIEWING("previewing");
}
