/*
 * Holds the id of a single feature to delete, with no defaults.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class DeleteFeatureParam(val featureId: String)
