/*
 * Holds a single floor index, kept by @Keep against shrinker removal or renaming.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class GetFeatureModelsParam(val floorIndex: Int)
