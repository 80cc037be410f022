/*
 * Pairs an action string with a project id; @Keep stops shrinking from removing or renaming it.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep

@Keep
data class Action constructor(var action: String, var projectId: String)
