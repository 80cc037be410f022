/*
 * Holds an interception entry made of an integer type and a name.
 */
package com.lansaren.android.model

data class ActionIntercept(
    val type: Int,
    val name: String
)
