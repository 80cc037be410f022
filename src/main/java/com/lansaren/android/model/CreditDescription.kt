/*
 * Pairs a piece of text with the color to show it in.
 */
package com.lansaren.android.model

data class CreditDescription(
    val text: String, val color: String
)
