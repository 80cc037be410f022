/*
 * Event data saying whether to show an insufficient-balance prompt, with optional details.
 */
package com.lansaren.dimensionplus.event

data class InsufficientBalance(
    val isShow: Boolean,
    val url: String? = null,
    val buyName: String? = null,
    val content: String? = null
)
