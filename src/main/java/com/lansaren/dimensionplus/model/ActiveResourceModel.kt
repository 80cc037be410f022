package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

/**
 * Only the first three values are required; modifiedResourceCode stays null unless given.
 */
@Keep
data class ActiveResourceModel(
    val isSuccess: Boolean,
    val resourceCode: String,
    val serviceProjectId: String,
    val modifiedResourceCode: String? = null,
    val message: String = "",
    val needRefresh: Boolean = false,
    /** true when the user was sent to the purchase page instead of being activated here */
    val isPurchase: Boolean = false,
)
