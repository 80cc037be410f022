/*
 * Lists the five project states: empty, shooting, and three upload outcomes.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep

@Keep
enum class ProjectStatus {
    EMPTY,
    SHOOTING,
    UPLOADING,
    UPLOAD_FAILED,
    UPLOAD_SUCCESS,
}
