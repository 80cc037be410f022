/*
 * One list entry; selected is mutable, the other fields are fixed.
 */
package com.lansaren.android.structure.viewmodel.model

data class SelectorData(
    val id: String,
    val name: String,
    val desc: String,
    var selected: Boolean,
    val selectable: Boolean,
)
