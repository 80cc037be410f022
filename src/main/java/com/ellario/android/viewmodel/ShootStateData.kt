/*
 * Immutable shot state; every field has a default, so any field may be omitted.
 */
package com.ellario.android.viewmodel

data class ShootStateData(
    val scanId: String? = null,
    val progress: Int = 0,
    val shootStatus: String? = null,
    val errorMessage: String? = null,
    val errorCode: Int = 0
)
