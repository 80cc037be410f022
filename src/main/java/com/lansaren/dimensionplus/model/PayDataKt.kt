/*
 * Builds a placeholder Sku of empty strings, zeros, false flags and an empty list, then sets
 * isByMore.
 */
@file:JvmName("PayDataKt")

package com.lansaren.dimensionplus.model

fun createDefaultSku():Sku{
    val sku = Sku("", false, false, "",
        "", "", "", "",
        "", "", 0, "", "",
        0, "", "",
        0f, 0f, "", listOf()
    )
    sku.isByMore = true
    return sku
}
