/*
 * Carries the requested new project name and an optional exception that callers must pass
 * explicitly.
 */
package com.ellario.android.viewmodel.model

import com.lansaren.android.model.RsException

data class ProjectRenameResult(
    val newName: String,
    val rsException: RsException?
)
