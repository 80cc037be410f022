/*
 * Holds a score, an action string and a completion flag; it has no equals override.
 */
package com.lansaren.android.device

class PanoScoreAction (
    val score: Float,
    val action: String,
    val completed: Boolean,
)
