/*
 * Empty class with no fields, kept by @Keep against shrinker removal.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
class ProjectInitParam
