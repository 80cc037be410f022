/*
 * Bundles a project's floor level, four file paths, a total count and three width values into one
 * immutable value.
 */
package com.lansaren.android.algorithm

data class AlignInit(
    val projectId: String,
    val floorLevel: String,
    val structurePath: String,
    val fisheyeMaskPath: String,
    val cachePath: String,
    val total: Int,
    val panoPreviewW: Int,
    val panoAlignW: Int,
    val depthW: Int,
)
