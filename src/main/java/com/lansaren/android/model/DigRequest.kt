/*
 * Immutable record of an event name, an action and a UI code.
 */
package com.lansaren.android.model

data class DigRequest(
    val eventName: String,
    val action: String,
    val uiCode: String
)
