/*
 * Immutable holder for three sets of string IDs used in group alignment; only the third set may be
 * null.
 */
package com.lansaren.android.render.request

class GroupAlignParam(
    val groupToAlign: Set<String>,
    val groupBeAlign: Set<String>,
    val extraGroup: Set<String>?
)
