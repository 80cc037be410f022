/*
 * Holds a single feature id, kept by @Keep against shrinker removal or renaming.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class GetFeatureParam(val featureId: String)
