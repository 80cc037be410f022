/*
 * Holds a project id in a var, so it can change after construction.
 */
package com.ellario.android.viewmodel

data class DataProcessState(
    var projectId: String,
)
